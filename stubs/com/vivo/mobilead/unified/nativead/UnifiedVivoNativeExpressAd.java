// Stand-in for the ad network SDK's native express ad: loads a plain VivoNativeExpressView.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoNativeExpressAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoNativeExpressAdListener listener;
    private boolean destroyed;
    private VivoNativeExpressView view;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        // Decides from the arguments alone and fetches nothing, unlike the real SDK, which
        // requests an ad from its server.
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (activity == null || params == null || TextUtils.isEmpty(params.getPositionId())) {
                listener.onAdFailed(new VivoAdError(1, activity == null ? "no activity" : "empty position id"));
                return;
            }
            view = new VivoNativeExpressView(activity, listener);
            listener.onAdReady(view);
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (view != null) {
            view.destroy();
        }
    }
}
