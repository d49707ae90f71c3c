/*
 * Reports the system display's pixel width through one shared instance.
 */
package screen

import android.content.res.Resources

class ScreenInfo private constructor() {

    fun screenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    companion object {
        val instance = ScreenInfo()
    }
}
