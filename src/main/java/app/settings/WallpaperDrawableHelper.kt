/*
 * Returns the current system wallpaper as a Drawable through WallpaperManager.fastDrawable, or
 * null when none is available.
 */
package app.settings

import android.app.WallpaperManager
import android.content.Context
import android.graphics.drawable.Drawable

object WallpaperDrawableHelper {

    fun getWallpaperDrawable(context: Context): Drawable? {
        return WallpaperManager.getInstance(context).fastDrawable
    }

}
