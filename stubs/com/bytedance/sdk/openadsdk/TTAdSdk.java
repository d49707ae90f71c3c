/*
 * Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;
    private static String data;
    private static boolean started;
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Takes the extra settings of a config given after start; its app id is not used. */
    public static void updateAdConfig(TTAdConfig adConfig) {
        data = adConfig.data;
    }

    /** Starts once init has been given an app id. */
    public static void start(Callback callback) {
        started = config != null && adstub.AdPlaceholder.fills(config.appId);
        if (started) callback.success();
        else callback.fail(4000, "app id missing");
    }

    public static boolean isInitSuccess() {
        return started;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
