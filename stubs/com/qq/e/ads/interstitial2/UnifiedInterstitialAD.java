/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        loaded = adstub.AdPlaceholder.fills(posId);
        if (loaded) listener.onADReceive();
        else listener.onNoAD(AdError.noFill());
    }

    public void show() {
        if (!loaded) return;
        adstub.AdPlaceholder.showFullScreen(activity).setOnDismissListener(d -> listener.onADClosed());
        listener.onADOpened();
        listener.onADExposure();
    }

    public int getECPM() {
        return -1;
    }

    public void destroy() {
        loaded = false;
    }
}
