/*
 * Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;

public final class TTFullScreenVideoAd {
    private final MediationFullScreenManager manager = new MediationFullScreenManager();

    public MediationFullScreenManager getMediationManager() {
        return manager;
    }

    /** The full-screen ad is the placeholder in a full-screen dialog; a tap closes it. */
    public void showFullScreenVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        android.view.View view = adstub.AdPlaceholder.view(activity);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }
}
