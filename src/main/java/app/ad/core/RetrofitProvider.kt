/*
 * Builds and reuses one Retrofit instance per base URL, each with its own OkHttp client carrying
 * optional body logging, two cache-time interceptors, a 10 MiB disk cache and a read timeout. When
 * the app.server system property is set, the host part of each URL is replaced with that server
 * before the lookup.
 */
package app.ad.core

import java.io.File
import java.util.Hashtable
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitProvider {
    /** A system property naming a server (such as http://127.0.0.1:8080) that takes every client's calls instead. */
    const val SERVER_PROPERTY = "app.server"
    private val retrofitCache = Hashtable<String, Retrofit>()

    fun getRetrofit(
        url: String,
        catchFile: File,
        logging: Boolean,
        readTimeoutSeconds: Long
    ): Retrofit {
        val baseUrl = System.getProperty(SERVER_PROPERTY)?.let { url.replaceFirst(Regex("^https?://[^/]+/"), it.trimEnd('/') + "/") } ?: url
        // The key is only the rewritten URL, so a hit ignores the catchFile, logging and
        // readTimeoutSeconds passed in this call.
        retrofitCache[baseUrl]?.let {
            return it
        }
        val okHttpClientBuilder = OkHttpClient.Builder()
        if (logging) {
            val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
            okHttpClientBuilder.addInterceptor(loggingInterceptor)
        }
        
        val cache = Cache(
            catchFile, // 存储路径
            10 * 1024 * 1024L // 文件大小
        )
        // As a network interceptor, the response interceptor runs only for responses fetched from
        // the server, before they are stored in the cache.
        val okHttpClient = okHttpClientBuilder
            .addInterceptor(CacheTimeRequestInterceptor())
            .addNetworkInterceptor(CacheTimeResponseInterceptor())
            .readTimeout(
                readTimeoutSeconds,
                TimeUnit.SECONDS
            ) // 设置读取超时时间
            .cache(cache)
            .build()
    
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        retrofitCache[baseUrl] = retrofit
        return retrofit
    }
}
