/*
 * Stand-in for the ADSuyi ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package cn.admobiletop.adsuyi.ad.entity;

public final class ADSuyiAdSize {
    public ADSuyiAdSize(int width, int height) {
    }

    public ADSuyiAdSize(int width) {
    }
}
