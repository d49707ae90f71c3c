package core

import android.os.Handler
import android.os.Looper
import app.ad.core.RetrofitProvider
import app.settings.AppPreferences
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.io.File

/**
 * Keeps a signed-in user's readings on the history server, so another phone of the same user
 * gets them back.
 */
class HistorySyncer private constructor(
    private val service: HistoryService,
    private val app: String,
    private val user: String,
) {
    fun interface LoadCallback {
        fun onLoaded(history: List<TemperatureHistoryBean>)
    }

    interface HistoryService {
        @POST("history/{app}/{user}")
        fun save(@Path("app") app: String, @Path("user") user: String, @Body record: TemperatureHistoryBean): Call<Unit>

        @GET("history/{app}/{user}")
        fun load(
            @Path("app") app: String, @Path("user") user: String,
            @Query("start") start: Long, @Query("end") end: Long
        ): Call<List<TemperatureHistoryBean>>
    }

    /** Sent in the background; a failed send is dropped. */
    fun save(record: TemperatureHistoryBean) {
        service.save(app, user, record).enqueue(object : Callback<Unit> {
            override fun onResponse(call: Call<Unit>, response: Response<Unit>) {}
            override fun onFailure(call: Call<Unit>, t: Throwable) {}
        })
    }

    /** The callback runs on the main thread, with an empty list when the server cannot be read. */
    fun load(start: Long, end: Long, callback: LoadCallback) {
        val main = Handler(Looper.getMainLooper())
        service.load(app, user, start, end).enqueue(object : Callback<List<TemperatureHistoryBean>> {
            override fun onResponse(call: Call<List<TemperatureHistoryBean>>, response: Response<List<TemperatureHistoryBean>>) {
                val history = response.body().orEmpty()
                main.post { callback.onLoaded(history) }
            }

            override fun onFailure(call: Call<List<TemperatureHistoryBean>>, t: Throwable) {
                main.post { callback.onLoaded(emptyList()) }
            }
        })
    }

    companion object {
        private const val BASE_URL = "https://history.example/"

        /** Without a signed-in user the records go under the install's own id. */
        fun create(packageName: String, userId: String?, preferences: AppPreferences) = HistorySyncer(
            RetrofitProvider.getRetrofit(BASE_URL, File(preferences.context.cacheDir, "history"), false, 10L)
                .create(HistoryService::class.java),
            packageName, userId ?: preferences.userId
        )
    }
}
