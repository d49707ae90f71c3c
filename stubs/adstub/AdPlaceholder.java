/*
 * Stand-in shared by the ad SDK stand-ins in stubs/ (Pangle, Tencent GDT, ADSuyi): the ad networks
 * are not reached here, so a request with a position id delivers this plain block with the word
 * "Ad" in place of the network's creative, and a blank id fails as a no-fill.
 */
package adstub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdPlaceholder {
    public static final int NO_FILL = 40004;

    private AdPlaceholder() {
    }

    public static boolean fills(String positionId) {
        return positionId != null && !positionId.trim().isEmpty();
    }

    /** A full-screen ad: the placeholder in a full-screen dialog that a tap closes. */
    public static Dialog showFullScreen(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = view(activity);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    public static View view(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF607D8B);
        view.setMinimumHeight(120);
        return view;
    }
}
