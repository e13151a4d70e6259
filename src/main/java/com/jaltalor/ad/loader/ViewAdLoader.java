/*
 * Runs one SplashAd through load and show and reports its events through the inherited Callback.
 * Unlike NativeAdLoader, it always loads on start, without checking for an ad that is already
 * loaded. Load success swaps in showListener and shows. An error or a close releases the ad on the
 * main looper and then reports failure or completion. A click reports finished and, while the ad
 * is still ready, schedules startup with true.
 */
package com.jaltalor.ad.loader;

import com.StringDecoder;
import com.jaltalor.ad.AdEvent;
import com.jaltalor.ad.handler.ViewAdHandler;
import com.jaltalor.ad.slot.BaseAd;
import com.jaltalor.ad.slot.SplashAd;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;

/**
 * 开屏广告加载器
 */
public class ViewAdLoader extends BaseAdHandler {

    private final SplashAd ad;

    public ViewAdLoader(SplashAd ad, ViewAdHandler splashHolder) {
        // A release delay of -1 means the splash is never released on a timer, only by close or
        // error.
        super(AdEvent.SPLASH, -1, false);
        this.ad = ad;
        if (ad != null) {
            ad.setSplashHolder(splashHolder);
        }
    }

    @Override
    public void start() {
        if (ad == null) {
            callback.onFailed(this, FailReason.NO_AD);
        } else {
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
            callback.onFailed(ViewAdLoader.this, FailReason.LOAD_FAILED);
        }
    };

    private final BaseAd.AdListener showListener = new BaseAd.AdListener() {
        @Override
        public void onAdShow(String requestId) {
            callback.onShown(ViewAdLoader.this);
        }

        @Override
        public void onAdError(String requestId) {
            LogUtils.e(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            ad.release();
            callback.onFailed(ViewAdLoader.this, FailReason.AD_ERROR);
        }

        @Override
        public void onAdClose(String requestId) {
            // release only posts destroy, so onComplete runs before the ad is actually destroyed.
            ad.release();
            callback.onComplete(ViewAdLoader.this);
        }

        @Override
        public void onAdClick(String requestId) {
            callback.onClicked(ViewAdLoader.this);
            if (ad.isReady()) {
                AppLifecycle.scheduleStartup(true);
            }
        }
    };
}
