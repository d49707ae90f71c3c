/*
 * Replaces a menu item's action view with a full-size image of the given drawable, padded on its
 * right.
 */
package app.ad.ui

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes

fun MenuItem.setActionViewImage(context: Context, @DrawableRes resId: Int) {
    // Converts using the system display metrics rather than the passed context's; for example,
    // 10dp at density 2.0 gives 20px.
    fun Number.dpToPx() =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)

    val imageView = ImageView(context)
    imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    imageView.setImageResource(resId)
    imageView.setPadding(0, 0, 10f.dpToPx().toInt(), 0)
    this.actionView = imageView
}
