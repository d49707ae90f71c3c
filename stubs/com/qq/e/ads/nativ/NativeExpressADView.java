/*
 * Stand-in for the Tencent GDT ad SDK, which no registry serves: only the members this app calls.
 * Ads are adstub.AdPlaceholder views; see there.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public void render() {
        removeAllViews();
        addView(adstub.AdPlaceholder.view(getContext()));
        listener.onRenderSuccess(this);
    }

    public int getECPM() {
        return -1;
    }

    public void destroy() {
        removeAllViews();
    }
}
