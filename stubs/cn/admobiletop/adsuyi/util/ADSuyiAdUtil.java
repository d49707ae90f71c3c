/*
 * Stand-in for the ADSuyi ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package cn.admobiletop.adsuyi.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.admobiletop.adsuyi.ad.data.ADSuyiInterstitialAdInfo;

public final class ADSuyiAdUtil {
    /** Shows a received interstitial as the placeholder in a full-screen dialog; a tap closes it. */
    public static void showInterstitialAdConvenient(Activity activity, ADSuyiInterstitialAdInfo info) {
        if (info == null) return;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = adstub.AdPlaceholder.view(activity);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }
}
