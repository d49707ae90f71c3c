/*
 * Stand-in for the ADSuyi ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package cn.admobiletop.adsuyi.ad;

import android.app.Activity;
import android.widget.FrameLayout;

public final class ADSuyiBannerAd {
    private final FrameLayout container;

    public ADSuyiBannerAd(Activity activity, FrameLayout container) {
        this.container = container;
    }

    public void setAutoRefreshInterval(int seconds) {
    }

    /** A position id fills the container with the placeholder; a blank one leaves it empty. */
    public void loadAd(String posId) {
        container.removeAllViews();
        if (adstub.AdPlaceholder.fills(posId)) container.addView(adstub.AdPlaceholder.view(container.getContext()));
    }

    public void release() {
        container.removeAllViews();
    }
}
