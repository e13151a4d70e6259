// Stand-in for the ad network SDK's splash ad: a plain full-size view that times out 3 s after it is attached.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoSplashAd {
    private static final long TIME_OVER_DELAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;
    private final AdParams params;
    private boolean destroyed;
    private boolean shown;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (activity == null || params == null || TextUtils.isEmpty(params.getPositionId())) {
                listener.onAdFailed(new VivoAdError(1, activity == null ? "no activity" : "empty position id"));
                return;
            }
            // This stub builds a local green View and makes no request, where the vivo SDK fetches
            // an ad for the position id from its server.
            View view = new View(activity);
            view.setBackgroundColor(Color.GREEN);
            view.setOnClickListener(v -> {
                if (!destroyed) {
                    listener.onAdClick();
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (destroyed || shown) {
                        return;
                    }
                    shown = true;
                    listener.onAdShow();
                    // The stub draws no skip control and never calls onAdSkip, unlike the SDK,
                    // which reports a user skip that way.
                    handler.postDelayed(listener::onAdTimeOver, TIME_OVER_DELAY_MS);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onAdReady(view);
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
