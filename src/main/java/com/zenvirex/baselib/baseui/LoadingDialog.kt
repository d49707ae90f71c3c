/*
 * Modal dialog that shows only a spinner and cannot be cancelled by the user.
 */
package com.zenvirex.baselib.baseui

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class LoadingDialog(context: Context) : Dialog(context) {

    init {
        setCancelable(false)
        setContentView(ProgressBar(context))
    }
}
