/*
 * Stand-in for the ADSuyi ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package cn.admobiletop.adsuyi.ad.data;

import android.view.View;
import android.view.ViewGroup;

public final class ADSuyiNativeExpressAdInfo implements ADSuyiNativeAdInfo {
    private View view;

    @Override
    public boolean isNativeExpress() {
        return true;
    }

    public View getNativeExpressAdView(ViewGroup container) {
        if (view == null) view = adstub.AdPlaceholder.view(container.getContext());
        return view;
    }

    public void render(ViewGroup container) {
    }
}
