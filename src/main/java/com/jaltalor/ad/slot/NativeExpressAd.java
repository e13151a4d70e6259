/*
 * Wraps one vivo native express ad. load creates the SDK object on the current activity and
 * requests an ad. The SDK listener moves state from LOADING to LOADED or FAILED, and later to
 * SHOWING, reporting each step to StateReporter and the BaseAd relays. show hands the ready view
 * to the NativeAdHandler on the main thread. destroy releases the holder, the view and the SDK
 * object, once.
 */
package com.jaltalor.ad.slot;

import com.StringDecoder;
import com.jaltalor.ad.handler.NativeAdHandler;
import com.jaltalor.analysis.ReportState;
import com.jaltalor.analysis.StateReporter;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

/**
 * 原生模板广告
 */
public class NativeExpressAd extends BaseAd {
    // 加载后多久内算新鲜 / 多久后过期
    private static final long FRESH_MILLIS = 5 * 60 * 1000L;
    /**
     * Both limits compare against loadTime. An ad loaded 10 minutes ago is neither fresh nor
     * expired. While loadTime is still 0, the elapsed time is the whole clock value, so isFresh is
     * false and isExpired is true.
     */
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000L;

    private final AdParams adParams;
    private UnifiedVivoNativeExpressAd nativeAd;
    private VivoNativeExpressView expressView;
    private NativeAdHandler adHolder;

    private final UnifiedVivoNativeExpressAdListener adListener = new UnifiedVivoNativeExpressAdListener() {
        @Override
        public void onAdReady(VivoNativeExpressView view) {
            LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.LOAD_SUCCESS);
            // The view and state are set before the relay, because a listener may call show from
            // inside onLoaded, and show needs state LOADED and the stored view.
            expressView = view;
            state = AdState.LOADED;
            adHandler.onLoaded(adId);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            LogUtils.error(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + vivoAdError);
            StateReporter.report(adId, ReportState.LOAD_FAILED, String.valueOf(vivoAdError));
            // A failure is passed on only while loading or waiting to show; in any other state it
            // is just logged and reported. The first branch sets FAILED, so the second branch
            // never also fires.
            if (state == AdState.LOADING) {
                state = AdState.FAILED;
                adHandler.onLoadFailed(adId);
            }
            if (state == AdState.WAIT_SHOW) {
                state = AdState.CANCELLED;
                eventListener.onShowCancelled(adId);
            }
        }

        @Override
        public void onAdShow(VivoNativeExpressView view) {
            LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.SHOW);
            state = AdState.SHOWING;
            eventListener.onShown(adId);
        }

        @Override
        public void onAdClick(VivoNativeExpressView view) {
            StateReporter.report(adId, ReportState.CLICK);
            eventListener.onClicked(adId);
        }

        @Override
        public void onAdClose(VivoNativeExpressView view) {
            StateReporter.report(adId, ReportState.CLOSE);
            eventListener.onClosed(adId);
        }
    };

    public NativeExpressAd(String adId) {
        super(adId);
        adParams = new AdParams.Builder(adId).build();
    }

    /**
     * A null holder is ignored and the previous holder is kept.
     */
    public void setAdHolder(NativeAdHandler adHolder) {
        if (adHolder != null) {
            this.adHolder = adHolder;
        }
    }

    public boolean isLoaded() {
        return state == AdState.LOADED;
    }

    public boolean isFresh() {
        return System.currentTimeMillis() - loadTime < FRESH_MILLIS;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - loadTime > EXPIRE_MILLIS;
    }

    @Override
    public void load() {
        // Loads only from IDLE, so a failed or destroyed instance never reloads; a fresh
        // NativeExpressAd is needed.
        if (state == AdState.IDLE) {
            adHandler.onLoadRequested(adId);
            state = AdState.LOADING;
            nativeAd = new UnifiedVivoNativeExpressAd(AppLifecycle.getCurrentActivity(), adParams, adListener);
            nativeAd.loadAd();
            adHandler.onLoadStarted(adId);
        }
    }

    public void show() {
        if (state == AdState.LOADED) {
            // onShowRequested and onShowFinished both run on the calling thread. The holder adds
            // the view only later, when the posted task runs on the main thread.
            eventListener.onShowRequested(adId);
            state = AdState.WAIT_SHOW;
            TaskRunner.postToMain(() -> adHolder.show(expressView));
            eventListener.onShowFinished(adId);
        }
    }

    @Override
    public void destroy() {
        // Guarded so repeat calls do nothing. The holder is released first, which takes the view
        // out of the overlay before the view itself is destroyed.
        if (state != AdState.DESTROYED) {
            state = AdState.DESTROYED;
            if (adHolder != null) {
                adHolder.release();
            }
            if (expressView != null) {
                expressView.destroy();
                expressView = null;
            }
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
        }
    }

    @Override
    public String toString() {
        return adId + StringDecoder.decode(new byte[]{}, "") + loadTime + StringDecoder.decode(new byte[]{}, "") + state;
    }
}
