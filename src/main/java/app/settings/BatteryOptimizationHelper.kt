/*
 * Walks the user through exempting the app from battery optimization and then through a vendor
 * auto-start screen, and returns the outcome from a suspend call. checkBatteryOptimization stores
 * its continuation and, if the app is not yet exempt, optionally shows a dialog before
 * launchAutoStart starts the system exemption request. When that screen returns, a granted
 * exemption moves on to fallbackResume, which opens a brand-specific auto-start screen and then
 * resumes with true. A refusal resumes with false. If no exemption screen resolves, the flow skips
 * straight to fallbackResume. An app that is already exempt resumes immediately.
 */
package app.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.solrevia.batterytemperature.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

/**
 * The caller must be a ComponentActivity or a Fragment, and it must construct this helper early
 * enough for registerForActivityResult, which the two launcher fields call during construction.
 */
class BatteryOptimizationHelper(
    private val activityResultCaller: ActivityResultCaller
) {

    companion object {
        /**
         * This static check works without an instance; null means no PowerManager was returned,
         * not a false answer.
         */
        fun isIgnoringOptimizations(context: Context): Boolean? {
            val pm = ContextCompat.getSystemService(context, PowerManager::class.java)
            return pm?.isIgnoringBatteryOptimizations(context.packageName)
        }
    }

    /**
     * Holds the pending checkBatteryOptimization call, which every path resumes; a second call
     * overwrites it, leaving the first suspended.
     */
    private var continuation: Continuation<Boolean?>? = null

    /**
     * The return from the exemption screen goes to onBatteryResult, which ignores the
     * ActivityResult and reads the power state again instead.
     */
    private val resultLauncherSettings: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onBatteryResult(result)
        }

    /**
     * The return from the vendor auto-start screen always counts as success, whatever the user did
     * there.
     */
    private val resultLauncherAutoStart: ActivityResultLauncher<Intent> =
        activityResultCaller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onAutoStartResult(result)
        }

    /**
     * Resolved on first use rather than at construction, so a Fragment need not be attached when
     * the helper is built; requireActivity throws if it still isn't attached at use.
     */
    private val activityLazy = lazy {
        val caller = activityResultCaller
        if (caller is ComponentActivity) caller
        else if (caller is Fragment) caller.requireActivity()
        else throw IllegalAccessException("activityResultCaller is nighter activity or fragment ")
    }

    /**
     * Computed once and cached: null when the app is already exempt or when no activity handles
     * the request. For example, if the app is exempt at first use this stays null even after the
     * exemption is later revoked.
     */
    private val batteryIntentLazy = lazy {
        val pm = ContextCompat.getSystemService(
            requireActivityContext(), PowerManager::class.java
        )
        if (pm == null || !pm.isIgnoringBatteryOptimizations(requireActivityContext().packageName)) {
            Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                // The package URI tells the request screen which app to exempt.
                data = Uri.parse("package:" + requireActivityContext().packageName)
            }.takeIf {
                it.resolveActivityInfo(requireActivityContext().packageManager, PackageManager.MATCH_DEFAULT_ONLY) != null
            }
        } else null
    }

    /**
     * Picks candidate vendor screens by lowercased Build.BRAND; unknown brands give null, so
     * fallbackResume resumes with true without launching anything.
     */
    private val autoStartIntentLazy = lazy {
        when (android.os.Build.BRAND.lowercase()) {
            "xiaomi" -> resolveFirstIntent(
                "com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity"
            )

            "letv" -> resolveFirstIntent(
                "com.letv.android.letvsafe" to "com.letv.android.letvsafe.AutobootManageActivity"
            )

            "honor", "huawei" -> resolveFirstIntent(
                "com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity",
                "com.huawei.systemmanager" to "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"
            )

            "samsung" -> resolveFirstIntent(
                "com.samsung.android.sm_cn" to null,
                "com.samsung.android.sm" to null
            )

            "oppo" -> resolveFirstIntent(
                "com.coloros.phonemanager" to null,
                "com.oppo.safe" to null,
                "com.coloros.oppoguardelf" to null,
                "com.coloros.safecenter" to null
            )

            "vivo" -> resolveFirstIntent("com.iqoo.secure" to null)

            "smartisan" -> resolveFirstIntent("com.smartisanos.security" to null)

            "meizu" -> resolveFirstIntent("com.meizu.safe" to null)

            else -> null
        }
    }

    // First candidate that resolves, trying the explicit activity before the package's launch intent
    private fun resolveFirstIntent(vararg packages: Pair<String, String?>): Intent? =
        packages.mapNotNull { (pkg, cls) ->
            var intent: Intent? = null
            if (cls != null) {
                intent = Intent().apply {
                    component = ComponentName(pkg, cls)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.takeIf {
                    it.resolveActivityInfo(
                        requireActivityContext().packageManager,
                        PackageManager.MATCH_DEFAULT_ONLY
                    ) != null
                }
            }
            // A null class name, or one that does not resolve, falls back to the package's
            // launcher activity; that is null when the package is missing or has no launcher.
            if (intent == null) {
                intent = requireActivityContext().packageManager.getLaunchIntentForPackage(pkg)
            }
            intent
        }.firstOrNull()

    /**
     * Only a granted exemption continues to the auto-start stage; a refusal ends the check with
     * false.
     */
    private fun onBatteryResult(result: ActivityResult) {
        if (isBatteryOptimizationIgnored() == true) {
            fallbackResume()
        } else {
            continuation?.resumeWith(Result.success(false))
        }
    }

    private fun onAutoStartResult(result: ActivityResult) {
        continuation?.resumeWith(Result.success(true))
    }

    /**
     * Starts the exemption request when one resolved, otherwise goes straight on to the auto-start
     * stage.
     */
    private fun launchAutoStart() {
        val intent = getBatteryIntent()
        if (intent != null) {
            resultLauncherSettings.launch(intent)
        } else {
            fallbackResume()
        }
    }

    private fun requireActivityContext(): ComponentActivity = activityLazy.value

    private fun getBatteryIntent(): Intent? = batteryIntentLazy.value

    fun getAutoStartIntent(): Intent? = autoStartIntentLazy.value

    /**
     * Opens the vendor auto-start screen if one exists, otherwise resumes the pending check with
     * true at once.
     */
    fun fallbackResume() {
        getAutoStartIntent()?.let {
            resultLauncherAutoStart.launch(it)
        } ?: run {
            continuation?.resumeWith(Result.success(true))
        }

    }

    /**
     * Resumes with false if the user cancels the dialog or refuses exemption, true after the
     * auto-start stage, or the current value when already exempt. setCancelable(false) is applied
     * to the shown dialog, so only its buttons can close it.
     */
    suspend fun checkBatteryOptimization(showDialog: Boolean = false): Boolean? =
        suspendCoroutine { cont ->
            continuation = cont
            if (isBatteryOptimizationIgnored() != true) {
                if (showDialog) {
                    AlertDialog.Builder(requireActivityContext())
                        .setTitle(R.string.battery_optimization_title)
                        .setIcon(android.R.drawable.stat_sys_warning)
                        .setMessage(R.string.battery_optimization_tip)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            launchAutoStart()
                        }
                        .setNegativeButton(R.string.cancel) { _, _ ->
                            continuation?.resumeWith(Result.success(false))
                        }
                        .show()
                        .setCancelable(false)
                } else {
                    launchAutoStart()
                }
            } else {
                // The check just read true, so this resumes synchronously with a fresh read of
                // that state.
                cont.resumeWith(Result.success(isBatteryOptimizationIgnored()))
            }
        }

    /**
     * Runs the same query as the companion check but uses the resolved activity; null when no
     * PowerManager is returned.
     */
    fun isBatteryOptimizationIgnored(): Boolean? {
        val pm = ContextCompat.getSystemService(
            requireActivityContext(), PowerManager::class.java
        )
        return pm?.isIgnoringBatteryOptimizations(requireActivityContext().packageName)
    }

}
