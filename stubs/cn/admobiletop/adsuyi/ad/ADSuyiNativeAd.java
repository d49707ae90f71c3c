/*
 * Stand-in for the ADSuyi ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package cn.admobiletop.adsuyi.ad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import cn.admobiletop.adsuyi.ad.data.ADSuyiNativeAdInfo;
import cn.admobiletop.adsuyi.ad.data.ADSuyiNativeExpressAdInfo;
import cn.admobiletop.adsuyi.ad.entity.ADSuyiExtraParams;
import cn.admobiletop.adsuyi.ad.error.ADSuyiError;
import cn.admobiletop.adsuyi.ad.listener.ADSuyiNativeAdListener;

public final class ADSuyiNativeAd {
    private ADSuyiNativeAdListener listener;

    public ADSuyiNativeAd(Activity activity) {
    }

    public void setLocalExtraParams(ADSuyiExtraParams params) {
    }

    public void setListener(ADSuyiNativeAdListener listener) {
        this.listener = listener;
    }

    /** Ends the ad: its listener hears nothing more. */
    public void release() {
        listener = null;
    }

    public void loadAd(String posId, int count) {
        if (!adstub.AdPlaceholder.fills(posId)) {
            listener.onAdFailed(new ADSuyiError(adstub.AdPlaceholder.NO_FILL, "no ad for this position"));
            return;
        }
        List<ADSuyiNativeAdInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(new ADSuyiNativeExpressAdInfo());
        listener.onAdReceive(list);
    }
}
