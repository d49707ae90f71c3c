/*
 * Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
