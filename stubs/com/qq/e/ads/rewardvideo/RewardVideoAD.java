/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.qq.e.ads.rewardvideo;

public class RewardVideoAD {
    public int getECPM() {
        return -1;
    }
}
