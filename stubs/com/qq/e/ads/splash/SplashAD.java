/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        loaded = adstub.AdPlaceholder.fills(posId);
        if (loaded) listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
        else listener.onNoAD(AdError.noFill());
    }

    /** Puts the placeholder in the container; a tap dismisses it. */
    public void showAd(ViewGroup container) {
        if (!loaded || container == null) return;
        View view = adstub.AdPlaceholder.view(activity);
        view.setOnClickListener(v -> {
            container.removeView(view);
            listener.onADDismissed();
        });
        container.removeAllViews();
        container.addView(view);
        listener.onADPresent();
        listener.onADExposure();
    }

    public int getECPM() {
        return -1;
    }
}
