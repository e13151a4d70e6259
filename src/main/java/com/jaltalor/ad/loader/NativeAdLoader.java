/*
 * Drives one NativeExpressAd through load and show and turns its events into Listener calls. start
 * fails with NO_AD when there is no ad. It shows at once when the ad is already loaded; otherwise
 * it loads first, and loadListener swaps in showListener and shows on success. After exposure, a
 * positive release delay schedules finish, and a close also calls finish. Whichever comes first
 * destroys the ad and completes the loader.
 */
package com.jaltalor.ad.loader;

import com.StringDecoder;
import com.jaltalor.ad.AdEvent;
import com.jaltalor.ad.handler.NativeAdHandler;
import com.jaltalor.ad.slot.BaseAd;
import com.jaltalor.ad.slot.NativeExpressAd;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;

/**
 * 原生广告加载器：未加载的先加载，再展示
 */
public class NativeAdLoader extends BaseAdHandler {

    protected final NativeExpressAd ad;

    public NativeAdLoader(AdEvent type, NativeExpressAd ad, NativeAdHandler adHolder, int releaseDelay, boolean cached) {
        super(type, releaseDelay, cached);
        this.ad = ad;
        // With a null ad no holder is attached; start then reports NO_AD.
        if (ad != null) {
            ad.setAdHolder(adHolder);
        }
    }

    /**
     * Shortcut for a NATIVE loader that is not cached.
     */
    public NativeAdLoader(NativeExpressAd ad, NativeAdHandler adHolder, int releaseDelay) {
        this(AdEvent.NATIVE, ad, adHolder, releaseDelay, false);
    }

    @Override
    public void start() {
        if (ad == null) {
            callback.onFailed(this, FailReason.NO_AD);
        } else if (ad.isLoaded()) {
            ad.setListener(showListener);
            ad.show();
        } else {
            // BaseAd.setListener is overloaded: loadListener is stored as the ItemCallback and
            // showListener as the AdListener, so both can stay registered at once.
            ad.setListener(loadListener);
            ad.load();
        }
    }

    @Override
    public void stop() {
        if (ad != null) {
            ad.release();
        }
    }

    private final BaseAd.ItemCallback loadListener = new BaseAd.ItemCallback() {
        @Override
        public void onLoaded(String requestId) {
            ad.setListener(showListener);
            ad.show();
        }

        @Override
        public void onLoadFailed(String requestId) {
            callback.onFailed(NativeAdLoader.this, FailReason.LOAD_FAILED);
        }
    };

    private final BaseAd.AdListener showListener = new BaseAd.AdListener() {
        @Override
        public void onAdShow(String requestId) {
            callback.onShown(NativeAdLoader.this);
        }

        @Override
        public void onAdExpose(String requestId) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            // The delay is in seconds, and zero or negative means no timer. For example, a delay
            // of 10 calls finish 10 seconds after exposure unless a close got there first.
            if (releaseDelay > 0) {
                TaskRunner.postToMainSeconds(NativeAdLoader.this::finish, releaseDelay);
            }
        }

        @Override
        public void onAdError(String requestId) {
            // release only posts destroy to the main looper, so the failure is reported before the
            // ad is actually destroyed.
            ad.release();
            callback.onFailed(NativeAdLoader.this, FailReason.AD_ERROR);
        }

        @Override
        public void onAdClose(String requestId) {
            finish();
        }

        @Override
        public void onAdClick(String requestId) {
            callback.onClicked(NativeAdLoader.this);
            // Startup is scheduled only while the ad is still loaded, waiting or showing, not
            // after finish has destroyed it.
            if (ad.isReady()) {
                AppLifecycle.scheduleStartup(false);
            }
        }
    };

    // Releases the ad once, by its close or by the release delay, whichever comes first.
    private void finish() {
        // destroy moves the state to DESTROYED, which isReady rejects. For example, a close at 3
        // seconds destroys the ad and completes; the 10-second timer then finds it not ready and
        // does nothing.
        if (ad.isReady()) {
            ad.destroy();
            callback.onComplete(this);
        }
    }
}
