// Stand-in for the ad network SDK's float icon ad: a small plain view at the top left of the screen.
package com.vivo.mobilead.unified.icon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoFloatIconAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoFloatIconAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private View view;

    public UnifiedVivoFloatIconAd(Activity activity, AdParams params, UnifiedVivoFloatIconAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        // Answers on the next main-looper turn from the arguments alone, with no network fetch,
        // unlike the real SDK, which requests an ad.
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (activity == null || params == null || TextUtils.isEmpty(params.getPositionId())) {
                listener.onAdFailed(new VivoAdError(1, activity == null ? "no activity" : "empty position id"));
            } else {
                loaded = true;
                listener.onAdReady();
            }
        });
    }

    public void showAd(Activity showActivity) {
        if (!loaded || destroyed || view != null || showActivity == null) {
            return;
        }
        int size = Math.round(48 * showActivity.getResources().getDisplayMetrics().density);
        view = new View(showActivity);
        view.setBackgroundColor(Color.MAGENTA);
        view.setOnClickListener(v -> {
            if (!destroyed) {
                listener.onAdClick();
            }
        });
        ViewGroup content = showActivity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(size, size));
        listener.onAdShow();
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
