/*
 * Shows a dialog of up to three switches for interstitial, open and native ads. The switches are
 * filled from AdPreferences at construction and written back whenever the dialog is dismissed. The
 * constructor decides which switches appear and what they are labelled. The positive button has no
 * listener, so pressing it simply dismisses the dialog, which runs onDialogDismiss before the
 * optional callback.
 */
package app.ad.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.ad.core.AdPreferences
import com.zenvirex.baselib.R

class AdSwitchDialog(
    val context: Context,
    showJump: Boolean = false,
    showOpen: Boolean = false,
    showNative: Boolean = false,
    @StringRes jumpText: Int = R.string.o,
    @StringRes openText: Int = R.string.m,
    @StringRes nativeText: Int = R.string.n,
    private val onDismissCallback: (() -> Unit)? = null
) {
    private val prefs = AdPreferences(context)

    val contentView by lazy {
        LayoutInflater.from(context).inflate(R.layout.b, null)
    }

    /**
     * The dismiss listener fires on every dismissal, whether from the button, back or an outside
     * touch, so every close saves the switch states.
     */
    val dialog: AlertDialog by lazy {
        AlertDialog.Builder(context)
            .setTitle(R.string.b)
            .setView(contentView)
            .setPositiveButton(R.string.h, null)
            .setOnDismissListener { onDialogDismiss(it) }
            .create()
    }

    val jumpSwitch by lazy {
        (contentView.findViewById<View>(R.id.i) as SwitchCompat).apply {
            visibility = if (showJump) View.VISIBLE else View.GONE
            setText(jumpText)
        }
    }
    val openSwitch by lazy {
        (contentView.findViewById<View>(R.id.g) as SwitchCompat).apply {
            visibility = if (showOpen) View.VISIBLE else View.GONE
            setText(openText)
        }
    }
    val nativeSwitch by lazy {
        (contentView.findViewById<View>(R.id.h) as SwitchCompat).apply {
            visibility = if (showNative) View.VISIBLE else View.GONE
            setText(nativeText)
        }
    }

    /**
     * Touching the switches here inflates the layout at construction. A preference that was never
     * stored leaves its switch at the layout default. Each switch takes its label and visibility
     * when first touched, so all three are touched before the dialog can show.
     */
    init {
        listOf(jumpSwitch, openSwitch, nativeSwitch)
        prefs.openAdEnabled?.let { openAdEnabled -> jumpSwitch.isChecked = openAdEnabled }
        prefs.jumpAdEnabled?.let { jumpAdEnabled -> openSwitch.isChecked = jumpAdEnabled }
        prefs.nativeAdEnabled?.let { nativeAdEnabled -> nativeSwitch.isChecked = nativeAdEnabled }
    }

    fun show() {
        dialog.show()
    }

    /**
     * Writes all three switches, hidden ones too, so a preference that was null takes the switch's
     * current state; the callback runs after the writes.
     */
    fun onDialogDismiss(dialog: DialogInterface) {
        prefs.openAdEnabled = jumpSwitch.isChecked
        prefs.jumpAdEnabled = openSwitch.isChecked
        prefs.nativeAdEnabled = nativeSwitch.isChecked
        onDismissCallback?.invoke()
    }
}
