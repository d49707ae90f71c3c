package app.ads

import android.app.Activity
import android.view.ViewGroup

/**
 * An open (splash) slot of one ad network: load into the container, then show what loaded.
 */
interface SplashAd {
    fun load(
        container: ViewGroup,
        activity: Activity,
        onClose: () -> Unit,
        onLoadFail: (() -> Unit)?,
        onLoadSuccess: (Any?) -> Unit
    )

    fun show()
}
