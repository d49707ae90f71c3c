package network

import retrofit2.Response
import retrofit2.http.GET

/**
 * Tells whether Google's servers can be reached from this network.
 */
interface ApiService {
    @GET("/")
    suspend fun fetch(): Response<Unit>

    companion object {
        /** The last check's answer. */
        var googleReachable = false
            private set

        fun setReachable(reachable: Boolean) {
            googleReachable = reachable
        }
    }
}
