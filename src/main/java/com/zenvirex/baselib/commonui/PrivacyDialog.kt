/*
 * Shows a consent dialog whose message highlights the privacy-policy phrase and, when given, the
 * user-agreement phrase, each colored and clickable to open WebActivity at its URL. Both buttons
 * report through userChoice. Reject always dismisses and passes false. Agree dismisses and passes
 * true only when the checkbox is checked; otherwise it shows a toast and leaves the dialog open.
 * Views are looked up in init after setContentView, so the lazy properties must not be read before
 * that.
 */
package com.zenvirex.baselib.commonui

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog

import com.zenvirex.baselib.R

class PrivacyDialog(
    context: Context, content: CharSequence,
    privacyFocusText: String,
    privacyUrl: String,
    userAgreementText: String?,
    userAgreementUrl: String?,
    userChoice: (Boolean) -> Unit
) : AppCompatDialog(context, R.style.a) {

    /**
     * Resolved on first use, which happens in init after setContentView; the null-safe calls skip
     * work when a view isn't found.
     */
    private val message: TextView? by lazy { findViewById<TextView>(R.id.f) }
    private val checkBox: CheckBox? by lazy { findViewById<CheckBox>(R.id.e) }

    init {
        setContentView(R.layout.c)
        setTitle(R.string.j)
        // Spans cover the first occurrence of the phrase; e.g. a phrase of length 4 found at 12
        // spans [12,16).
        var index = content.indexOf(privacyFocusText)
        var endIndex = index + privacyFocusText.length
        val msg = SpannableString(content)
        msg.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.a)), index, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        msg.setSpan(PrivacyPolicySpan(context, privacyUrl), index, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The user-agreement phrase is styled only when its text is supplied; its URL may still be
        // null.
        userAgreementText?.let {
            index = content.indexOf(it)
            endIndex = index + it.length
            msg.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.a)), index, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            msg.setSpan(UserAgreementSpan(context, userAgreementUrl), index, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        this.message?.text = msg
        // LinkMovementMethod routes taps on the text to the ClickableSpans.
        this.message?.movementMethod = LinkMovementMethod.getInstance()
        // Back and outside taps cannot close the dialog, so the two buttons are the only exits.
        setCancelable(false)
        findViewById<View>(R.id.c)?.setOnClickListener { onRejectClick(this, userChoice, it) }
        findViewById<View>(R.id.a)?.setOnClickListener { onAgreeClick(this, userChoice, context, it) }
    }

    /**
     * 单击不同意
     * @param dialog dialog
     * @param userChoice userChoice
     * @param view view
     */
    private fun onRejectClick(dialog: PrivacyDialog, userChoice: (Boolean) -> Unit, view: View) {
        dialog.dismiss()
        userChoice(false)
    }

    /**
     * 单击同意，隐私政策复选框选中时关闭弹窗，否则提示
     * @param dialog dialog
     * @param userChoice userChoice
     * @param context context
     * @param view view
     */
    private fun onAgreeClick(dialog: PrivacyDialog, userChoice: (Boolean) -> Unit, context: Context, view: View) {
        // Comparing with true treats a missing checkbox the same as an unchecked one.
        if (dialog.checkBox?.isChecked == true) {
            dialog.dismiss()
            userChoice(true)
        } else {
            val text = context.getString(R.string.i)
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens WebActivity through the dialog's context with the given URL and a title from a string
     * resource.
     */
    class PrivacyPolicySpan(private val context: Context, private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            val title = context.getString(R.string.k)
            context.startActivity(WebActivity.createIntent(context, title, url))
        }
    }

    class UserAgreementSpan(private val context: Context, private val url: String?) : ClickableSpan() {
        override fun onClick(widget: View) {
            val title = context.getString(R.string.l)
            // A null URL is passed on as an empty string because createIntent takes a non-null
            // url.
            context.startActivity(WebActivity.createIntent(context, title, url ?: ""))
        }
    }
}
