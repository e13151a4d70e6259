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

    protected final NativeExpressAd adLoader;

    public NativeAdLoader(AdEvent type, NativeExpressAd ad, NativeAdHandler adHolder, int timeOut, boolean reschedule) {
        super(type, timeOut, reschedule);
        adLoader = ad;
        if (ad != null) {
            adLoader.setAdHolder(adHolder);
        }
    }

    public NativeAdLoader(NativeExpressAd ad, NativeAdHandler adHolder, int timeOut) {
        this(AdEvent.NATIVE, ad, adHolder, timeOut, false);
    }

    @Override
    public void start() {
        if (adLoader == null) {
            callback.onFailed(this, FailReason.NO_AD);
        } else if (adLoader.isLoaded()) {
            adLoader.setListener(showListener);
            adLoader.show();
        } else {
            adLoader.setListener(loadListener);
            adLoader.load();
        }
    }

    @Override
    public void stop() {
        if (adLoader != null) {
            adLoader.release();
        }
    }

    private final BaseAd.ItemCallback loadListener = new BaseAd.ItemCallback() {
        @Override
        public void onLoaded(String requestId) {
            adLoader.setListener(showListener);
            adLoader.show();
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
            if (releaseDelay > 0) {
                TaskRunner.postToMainSeconds(NativeAdLoader.this::finish, releaseDelay);
            }
        }

        @Override
        public void onAdError(String requestId) {
            adLoader.release();
            callback.onFailed(NativeAdLoader.this, FailReason.AD_ERROR);
        }

        @Override
        public void onAdClose(String requestId) {
            finish();
        }

        @Override
        public void onAdClick(String requestId) {
            callback.onClicked(NativeAdLoader.this);
            if (adLoader.isReady()) {
                AppLifecycle.scheduleStartup(false);
            }
        }
    };

    // Releases the ad once, by its close or by the release delay, whichever comes first.
    private void finish() {
        if (adLoader.isReady()) {
            adLoader.destroy();
            callback.onComplete(this);
        }
    }
}
