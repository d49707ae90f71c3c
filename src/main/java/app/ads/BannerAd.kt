package app.ads

import android.app.Activity
import android.view.ViewGroup

/**
 * A banner or feed slot of one ad network: load into the container, then show what loaded.
 */
interface BannerAd {
    fun load(
        container: ViewGroup,
        activity: Activity,
        onLoadFail: (() -> Unit)?,
        onLoadSuccess: (BannerAd, Any?) -> Unit
    )

    fun show()
}
