package debug

import android.app.Application
import android.os.StrictMode
import android.widget.Toast
import config.AppConfigState

/**
 * Test-channel aids.
 */
object DebugHelper {
    /** Logs disk and network work on the main thread and leaked resources. */
    fun startDebugMonitor(application: Application) {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build())
    }

    /** Shows which build this is. */
    fun showDebugInfo(application: Application) {
        val info = application.packageManager.getPackageInfo(application.packageName, 0)
        Toast.makeText(application, "${AppConfigState.appConfig} ${info.versionName}", Toast.LENGTH_LONG).show()
    }
}
