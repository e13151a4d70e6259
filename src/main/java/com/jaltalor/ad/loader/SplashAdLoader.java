/*
 * Loads and then shows a floating icon ad in two phases, each with its own listener on the same ad
 * object. start attaches loadListener and calls load, and only onLoaded switches to showListener
 * and calls show. Unlike the interstitial flow, the run completes on exposure, not close, so
 * onAdClose only releases the ad. stop, error and close all release it; stop skips a null ad.
 */
package com.jaltalor.ad.loader;

import com.StringDecoder;
import com.jaltalor.ad.AdEvent;
import com.jaltalor.ad.handler.SplashAdHandler;
import com.jaltalor.ad.slot.BaseAd;
import com.jaltalor.ad.slot.FloatIconAd;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;

public class SplashAdLoader extends BaseAdHandler {

    private final FloatIconAd ad;

    public SplashAdLoader(FloatIconAd ad, SplashAdHandler iconHost, int releaseDelay, boolean cached) {
        super(AdEvent.SPLASH, releaseDelay, cached);
        this.ad = ad;
        if (ad!=null) {
            // The host is attached as icon host. Listeners are set later by start and onLoaded.
            ad.setIconHost(iconHost);
        }
    }

    public SplashAdLoader(FloatIconAd ad, SplashAdHandler iconHost, int releaseDelay) {
        this(ad, iconHost, releaseDelay, false);
    }

    public SplashAdLoader(FloatIconAd ad, SplashAdHandler iconHost) {
        // Passes -1 as releaseDelay, so exposure schedules no delayed release.
        this(ad, iconHost, -1);
    }

    @Override
    public void start() {
        if (ad==null) {
            callback.onFailed(this, FailReason.NO_AD);
        }
        else {
            ad.setListener(loadListener);
            ad.load();
        }
    }

    @Override
    public void stop() {
        if (ad!=null) {
            ad.release();
        }
    }

    // Once loaded, switch to the show listener and display the ad.
    private final BaseAd.ItemCallback loadListener = new BaseAd.ItemCallback() {
        @Override
        public void onLoaded(String requestId) {
            ad.setListener(showListener);
            ad.show();
        }

        @Override
        public void onLoadFailed(String requestId) {
            callback.onFailed(SplashAdLoader.this, FailReason.LOAD_FAILED);
        }
    };

    private final BaseAd.AdListener showListener = new BaseAd.AdListener() {
        @Override
        public void onAdReady(String requestId) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            callback.onReady(SplashAdLoader.this);
        }

        @Override
        public void onAdShow(String requestId) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            callback.onShown(SplashAdLoader.this);
        }

        @Override
        public void onAdExpose(String requestId) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            if (releaseDelay>0) {
                // A positive releaseDelay posts ad::release to the main thread that many seconds
                // later. Zero or negative schedules nothing and, unlike the reward loader,
                // releases nothing at once. onComplete follows immediately in every case, so the
                // callback may see completion while the icon is still up.
                TaskRunner.postToMainSeconds(ad::release, releaseDelay);
            }
            callback.onComplete(SplashAdLoader.this);
        }

        @Override
        public void onAdError(String requestId) {
            LogUtils.e(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            ad.release();
            callback.onFailed(SplashAdLoader.this, FailReason.AD_ERROR);
        }

        @Override
        public void onAdClose(String requestId) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            // Completion was already reported on exposure, so close sends no callback.
            ad.release();
        }

        @Override
        public void onAdClick(String requestId) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            // The click is reported first; startup is scheduled with false only if the ad still
            // reports ready.
            callback.onClicked(SplashAdLoader.this);
            if (ad.isReady()) {
                AppLifecycle.scheduleStartup(false);
            }
        }
    };
}
