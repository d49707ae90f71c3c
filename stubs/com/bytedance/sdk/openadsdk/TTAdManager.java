/*
 * Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public final class TTAdManager {
    private int themeStatus;

    public TTAdNative createAdNative(Activity activity) {
        return new TTAdNative(activity);
    }

    public void setThemeStatus(int status) {
        themeStatus = status;
    }
}
