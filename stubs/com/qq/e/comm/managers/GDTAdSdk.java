/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private static String appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        if (adstub.AdPlaceholder.fills(appId)) listener.onStartSuccess();
        else listener.onStartFailed(new IllegalStateException("app id missing"));
    }
}
