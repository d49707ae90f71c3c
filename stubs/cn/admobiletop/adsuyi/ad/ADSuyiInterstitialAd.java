/*
 * Stand-in for the ADSuyi ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package cn.admobiletop.adsuyi.ad;

import android.app.Activity;

import cn.admobiletop.adsuyi.ad.data.ADSuyiInterstitialAdInfo;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiInterstitialAdListener;

public final class ADSuyiInterstitialAd {
    private ADSuyiInterstitialAdListener listener;

    public ADSuyiInterstitialAd(Activity activity) {
    }

    public void setListener(ADSuyiInterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Ends the ad: its listener hears nothing more. */
    public void release() {
        listener = null;
    }

    public void loadAd(String posId) {
        if (!adstub.AdPlaceholder.fills(posId)) {
            listener.onAdFailed(new ADSuyiError(adstub.AdPlaceholder.NO_FILL, "no ad for this position"));
            return;
        }
        ADSuyiInterstitialAdInfo info = new ADSuyiInterstitialAdInfo();
        listener.onAdReceive(info);
        listener.onAdReady(info);
    }
}
