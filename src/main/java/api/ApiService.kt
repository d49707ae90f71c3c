package api

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.GET

/**
 * The app-config server: one entry per app, found by its app_short_name.
 */
interface ApiService {
    @GET("app_info_list.json")
    suspend fun getAppInfoList(): Response<ArrayList<JsonObject>>
}
