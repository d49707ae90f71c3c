/*
 * Rewrites each response's caching headers using the request's Cache-Time header, so the response
 * says it may be cached for that many seconds.
 */
package app.ad.core

import okhttp3.Interceptor
import okhttp3.Response

class CacheTimeResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val proceed = chain.proceed(request)
        val cacheTime = request.header("Cache-Time") ?: "0"
        return proceed.newBuilder().removeHeader("Pragma")
            .header("Cache-Control", "public ,max-age=$cacheTime").build()
    }
}
