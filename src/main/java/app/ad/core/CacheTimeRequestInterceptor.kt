/*
 * Lets a request accept a stale cached response by carrying a Cache-Time header in seconds. The
 * header is turned into a max-stale cache directive before the call proceeds.
 */
package app.ad.core

import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class CacheTimeRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val cacheTimeStr = request.header("Cache-Time")
        val cacheTime = if (cacheTimeStr != null) {
            // A header that is not an integer makes parseInt throw NumberFormatException out of
            // the interceptor.
            Integer.parseInt(cacheTimeStr)
        } else {
            0
        }
        // An absent, zero or negative value leaves the request unchanged; "60" gives max-stale=60.
        if (cacheTime > 0) {
            val cacheControl = CacheControl.Builder()
                .maxStale(cacheTime, TimeUnit.SECONDS)
                .build()
            request = request.newBuilder()
                .cacheControl(cacheControl)
                .build()
        }
        return chain.proceed(request)
    }
}
