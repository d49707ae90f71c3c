/*
 * Asks the user for all-files storage access and reports the answer once through onPermission.
 * requestStoragePermission reports true at once if access is already held. Otherwise it shows a
 * dialog: Cancel or dismissing reports false, and Grant opens the system all-files settings screen
 * through a launcher registered at construction. Coming back from that screen reports whether the
 * result code was RESULT_OK.
 */
package app.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.R

class StorageAccessHelper(
        private val activityResultCaller: ActivityResultCaller,
        private val onPermission: (Boolean) -> Unit
) {
    /**
     * Registered in the constructor, and AndroidX only accepts registration before the activity or
     * fragment is started. So the helper has to be created during initialisation.
     */
    private val launcher: ActivityResultLauncher<Intent> =
            activityResultCaller.registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
            ) {
                onPermission(it.resultCode == Activity.RESULT_OK)
            }

    /**
     * Lazy, so a fragment's requireActivity runs only when the activity is first needed, after the
     * fragment is attached. A caller that is neither an activity nor a fragment throws at that
     * point.
     */
    private val activity: ComponentActivity by lazy {
        when (activityResultCaller) {
            is ComponentActivity -> activityResultCaller
            is Fragment -> activityResultCaller.requireActivity()
            else -> throw IllegalAccessException("activityResultCaller is nighter activity or fragment ")
        }
    }

    private fun launchAllFilesAccessSettings() {
        // The package URI points the settings screen at this app's own entry.
        val intent = Intent(
                Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:${activity.packageName}")
        )
        launcher.launch(intent)
    }

    private fun showPermissionDialog(context: Context) {
        AlertDialog.Builder(context)
                .setTitle(R.string.permission_storage_rationale)
                .setNegativeButton(R.string.cancel) { _, _ ->
                    onPermission(false)
                }
                .setPositiveButton(R.string.grant) { _, _ ->
                    launchAllFilesAccessSettings()
                }
                .setOnCancelListener {
                    // Back or a touch outside the dialog refuses too; the buttons report for
                    // themselves.
                    onPermission(false)
                }
                .show()
    }

    fun requestStoragePermission() {
        // When access is already held, no dialog or settings screen is shown.
        if (Environment.isExternalStorageManager()) {
            onPermission(true)
        } else {
            showPermissionDialog(activity)
        }
    }

}
