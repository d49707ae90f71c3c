/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.qq.e.comm.util;

public final class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /** The no-fill error every stand-in ad reports for a blank position id. */
    public static AdError noFill() {
        return new AdError(adstub.AdPlaceholder.NO_FILL, "no ad for this position");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
