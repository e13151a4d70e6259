// Stand-in for the ad network SDK's reward video ad: a plain full-screen view that rewards and closes after 3 s.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoRewardVideoAd {
    private static final long CLOSE_DELAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;
    private View view;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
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
        view = new View(showActivity);
        view.setBackgroundColor(Color.BLUE);
        view.setOnClickListener(v -> {
            if (!destroyed) {
                listener.onAdClick();
            }
        });
        ViewGroup content = showActivity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        // Rewards and closes after three seconds with no video played, unlike the real ad, which
        // rewards after the video and closes when the user does.
        handler.postDelayed(() -> {
            listener.onRewardVerify();
            removeView();
            listener.onAdClose();
        }, CLOSE_DELAY_MS);
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeView();
    }

    private void removeView() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
