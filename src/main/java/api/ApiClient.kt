/*
 * Posts recorded rows to one upload server: Mi thermometer readings, battery temperature history
 * and transition rows each go to their own endpoint inside an UploadRequest. One Retrofit service
 * is built with the client, and every public method routes its call through send, which turns the
 * HTTP outcome into a Boolean.
 */
package api

import android.content.Context
import app.ad.core.RetrofitProvider
import com.solrevia.batterytemperature.bean.TemperatureHistoryBean
import com.solrevia.batterytemperature.bean.TransitionBean
import com.solrevia.batterytemperature.mitemperature.beans.MiTemperatureHistoryBean
import request.UploadRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.File

/**
 * Sends recorded rows to the upload server; each call answers whether the server took them.
 */
class ApiClient(context: Context) {
    private interface UploadService {
        @POST("upload/mi_temperature")
        suspend fun miTemperatures(@Body request: UploadRequest<MiTemperatureHistoryBean>): Response<Unit>

        @POST("upload/temperature")
        suspend fun temperatures(@Body request: UploadRequest<TemperatureHistoryBean>): Response<Unit>

        @POST("upload/transition")
        suspend fun transitions(@Body request: UploadRequest<TransitionBean>): Response<Unit>
    }

    /**
     * The base URL ends in a slash, which Retrofit requires so the relative endpoint paths resolve
     * under it.
     */
    private val service = RetrofitProvider.getRetrofit(
        "https://upload.example/", File(context.cacheDir, "upload"), false, 10L
    ).create(UploadService::class.java)

    suspend fun uploadMiTemperatures(request: UploadRequest<MiTemperatureHistoryBean>) = send { service.miTemperatures(request) }

    suspend fun uploadTemperatures(request: UploadRequest<TemperatureHistoryBean>) = send { service.temperatures(request) }

    suspend fun uploadTransitions(request: UploadRequest<TransitionBean>) = send { service.transitions(request) }

    /**
     * True only for a 2xx status; any other status or any thrown Exception gives false, so callers
     * learn nothing of the cause.
     */
    private suspend fun send(call: suspend () -> Response<Unit>): Boolean =
        try {
            call().isSuccessful
        } catch (e: Exception) {
            false
        }
}
