package app.settings

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.solrevia.batterytemperature.R

object AlertDialogHelper {

    /**
     * onOk runs from the OK button. onCancel runs only from the Cancel button, not when the dialog
     * is dismissed any other way.
     */
    fun showAlert(
        context: Context,
        messageRes: Int,
        cancelable: Boolean = true,
        onCancel: (() -> Unit)? = null,
        onOk: () -> Unit,
    ) {
        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.information)
            .setIcon(android.R.drawable.stat_sys_warning)
            .setMessage(messageRes)
            .setPositiveButton(R.string.ok) { _, _ -> onOk() }
        // Alerts that aren't cancelable get no Cancel button and ignore back and outside touches,
        // so onCancel is never called for them.
        if (cancelable) {
            builder.setNegativeButton(R.string.cancel) { _, _ -> onCancel?.invoke() }
        }
        builder.setCancelable(cancelable).show()
    }

}
