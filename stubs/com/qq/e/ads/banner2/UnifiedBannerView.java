/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (!adstub.AdPlaceholder.fills(posId)) {
            listener.onNoAD(AdError.noFill());
            return;
        }
        removeAllViews();
        addView(adstub.AdPlaceholder.view(getContext()));
        listener.onADReceive();
    }

    public int getECPM() {
        return -1;
    }

    public void destroy() {
        removeAllViews();
    }
}
