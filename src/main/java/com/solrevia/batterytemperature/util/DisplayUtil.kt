package com.solrevia.batterytemperature.util

import android.content.res.Resources

/**
 * dp and px conversions at the screen's density.
 */
object DisplayUtil {
    private val density: Float get() = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dpToPx(dp: Number): Int = (dp.toFloat() * density + 0.5f).toInt()

    @JvmStatic
    fun pxToDp(px: Number): Float = px.toFloat() / density
}
