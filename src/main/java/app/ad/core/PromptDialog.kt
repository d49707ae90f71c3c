/*
 * Base class that shows a two-button prompt and builds the intent for this app's system settings
 * page; subclasses may override either method.
 */
package app.ad.core

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.zenvirex.baselib.R

abstract class PromptDialog {
    open fun createAppSettingsIntent(context: Context): Intent {
        return Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)
        )
    }

    /**
     * The dialog is not cancelable, so back or an outside touch won't close it; it closes through
     * its buttons, and each button calls its own callback.
     */
    open fun showPromptDialog(
        context: Context, @StringRes messageRes: Int, onCancel: () -> Unit, onOk: () -> Unit,
        @StringRes negativeTextRes: Int = R.string.c,
        @StringRes positiveTextRes: Int = R.string.h
    ) {
        val dialog = AlertDialog.Builder(context).setMessage(messageRes)
            .setNegativeButton(negativeTextRes) { _, _ ->
                onCancel()
            }.setPositiveButton(positiveTextRes) { _, _ ->
                onOk()
            }.setCancelable(false).show()
        // Buttons are styled only after show(), because getButton returns null before the dialog
        // is created.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(ContextCompat.getColor(context, R.color.a))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.GRAY)
    }
}
