package battery

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solrevia.batterytemperature.bean.CheckVersionBean

/**
 * The newest published version, from this app's entry of the app-config server's list; the
 * installed version until an entry has been read.
 */
object AppUpdateProvider {
    class UpdateBean(val versionCode: Long, val versionName: String, val versionMessage: CharSequence?)

    private var updateBean = UpdateBean(134L, "6.3.10", null)

    fun save(appInfo: JsonObject) {
        val bean = Gson().fromJson(appInfo, CheckVersionBean::class.java)
        val code = bean.appVersionId?.toLongOrNull() ?: return
        updateBean = UpdateBean(code, bean.appVersionName.orEmpty(), bean.messageZH)
    }

    fun getUpdateBean() = updateBean
}
