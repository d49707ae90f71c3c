/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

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

    /** Shows the placeholder in a full-screen dialog; a tap closes it. */
    public void show() {
        if (!loaded) return;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = adstub.AdPlaceholder.view(activity);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> listener.onADClosed());
        dialog.setContentView(view);
        dialog.show();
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
