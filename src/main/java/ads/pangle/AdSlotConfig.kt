/*
 * Keeps a position id and captures the system screen size in pixels at construction.
 */
package ads.pangle

import android.content.res.Resources

class AdSlotConfig(private val posId: String) {
    private val screenWidth = Resources.getSystem().displayMetrics.widthPixels
    private val screenHeight = Resources.getSystem().displayMetrics.heightPixels
}
