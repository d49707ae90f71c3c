/*
 * Asks for a group of runtime permissions for an activity or fragment and reports a single Boolean
 * to onPermissionResult. checkAndRequest is the entry point: it answers at once if a permission is
 * already granted, or it may show a prompt first, then runs the permission launcher. That
 * launcher's result goes to onPermissionsResult, which may offer a second prompt leading to the
 * app settings screen; the return from settings is checked again in onActivityResult. Both
 * launchers are registered while the object is built, so it must be constructed before the caller
 * reaches STARTED.
 */
package app.ad.core

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenvirex.baselib.R

class PermissionRequester(
    private val activityResultCaller: ActivityResultCaller,
    private val onPermissionResult: (Boolean) -> Unit,
    @StringRes private val titleRes: Int,
    @StringRes private val messageRes: Int = R.string.c,
    @StringRes private val positiveButtonRes: Int = R.string.h,
    private val showRationale: Boolean = false,
    private val permissions: Array<String>
) : PromptDialog() {
    /**
     * Resolved on first use rather than at construction; for a Fragment, requireActivity throws if
     * the fragment is not attached at that moment.
     */
    private val activityLazy by lazy {
        when (activityResultCaller) {
            is ComponentActivity -> {
                activityResultCaller
            }
            is Fragment -> {
                activityResultCaller.requireActivity()
            }
            else -> {
                throw  IllegalAccessException("activityResultCaller is nighter activity or fragment ")
            }
        }
    }
    private val settingsLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResult(result)
        }

    init {
        // Rejects any other caller at construction, before permissionLauncher is registered;
        // activityLazy repeats the same check lazily.
        if (activityResultCaller !is ComponentActivity && activityResultCaller !is Fragment)
            throw  IllegalAccessException("activityResultCaller is nighter activity or fragment ")
    }

    private val permissionLauncher =
        activityResultCaller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions())
    { result ->
        onPermissionsResult(result)
    }

    /**
     * 如果已授权，直接回调 onPermissionResult(true)
     * 如果没有授权，且需要显示授权说明（或 showRationale 为 true），弹出提示框，确认后申请授权，取消则回调 onPermissionResult(false)
     * 否则直接申请授权
     */
    fun checkAndRequest() {
        when {
            allPermissionsGranted() -> {
                onPermissionResult(true)
            }
            // showRationale forces the prompt even when the system would not ask for a rationale.
            shouldShowRationale() || showRationale -> {
                showRationaleDialog()
            }
            else -> {
                requestPermissions()
            }
        }
    }

    // 任一权限已授予即返回 true
    fun allPermissionsGranted(): Boolean = permissions.map {
        ContextCompat.checkSelfPermission(
            activity, it
        ) == PackageManager.PERMISSION_GRANTED
    }.contains(true)

    /**
     * True if the system advises a rationale for at least one permission, which after a denial
     * means the user has not blocked further requests for it.
     */
    fun shouldShowRationale(): Boolean = permissions.map {
        ActivityCompat.shouldShowRequestPermissionRationale(
            activity, it
        )
    }.contains(true)

    private fun showRationaleDialog() {
        showPromptDialog(activity, titleRes, { onPermissionResult(false) }, { requestPermissions() }, messageRes,
            positiveButtonRes)
    }

    private fun requestPermissions() {
        permissionLauncher.launch(permissions)
    }

    private val activity
        get() = activityLazy

    private fun onPermissionsResult(result: Map<String, Boolean>) {
        // One granted entry counts as success, matching allPermissionsGranted; for example
        // {CAMERA=true, RECORD_AUDIO=false} reports true.
        if (result.containsValue(true)) {
            onPermissionResult(true)
        } else if (shouldShowRationale()) {
            // 拒绝了但没有勾选不再询问，回调拒绝
            onPermissionResult(false)
        } else {
            // No rationale after a denial means the system will not show the request again, so the
            // settings screen is the only route left; cancelling reports false.
            showPromptDialog(activity, R.string.p, { onPermissionResult(false) }, {
                // 前往设置页面
                settingsLauncher.launch(createAppSettingsIntent(activity))
            })
        }
    }

    private fun onActivityResult(result: ActivityResult) {
        // The settings screen returns no permission data, so the result code is ignored and the
        // current grant state is read again.
        onPermissionResult(allPermissionsGranted())
    }


}
