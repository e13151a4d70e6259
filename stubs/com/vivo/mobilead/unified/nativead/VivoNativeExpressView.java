// Stand-in for the ad network SDK's native express ad view: a plain coloured frame that its user closes after 10 s.
package com.vivo.mobilead.unified.nativead;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VivoNativeExpressView extends FrameLayout {
    private static final long CLOSE_DELAY_MS = 10000;

    private final UnifiedVivoNativeExpressAdListener listener;
    private boolean destroyed;
    private boolean shown;

    VivoNativeExpressView(Context context, UnifiedVivoNativeExpressAdListener listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.YELLOW);
        setOnClickListener(v -> {
            if (!destroyed) {
                listener.onAdClick(this);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!destroyed && !shown) {
            shown = true;
            listener.onAdShow(this);
            // Reports close by itself after ten seconds; the real view reports it when the user
            // closes the ad.
            postDelayed(() -> {
                if (!destroyed) {
                    listener.onAdClose(this);
                }
            }, CLOSE_DELAY_MS);
        }
    }

    public void destroy() {
        destroyed = true;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
