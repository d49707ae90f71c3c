/*
 * Runs a block once the view group has a measured width, or right away if it already has one.
 */
package app.ad.ui

import android.view.ViewGroup
import android.view.ViewTreeObserver

fun ViewGroup.whenLaidOut(block: (ViewGroup) -> Unit) {
    if (measuredWidth == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself first, so the block runs only once rather than on every later
                // layout pass.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                block(this@whenLaidOut)
            }
        })
    } else {
        block(this)
    }
}
