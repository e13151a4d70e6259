/*
 * Manages a splash ad slot whose view the SDK delivers on load and the app displays through a
 * ViewAdHandler. load starts an SDK fetch only from IDLE. The listener stores the returned view
 * and moves to LOADED, and show moves to WAIT_SHOW and posts the view to the main thread for the
 * holder. The SDK's show, skip and time-over callbacks then mark SHOWING or report a close.
 * setSplashHolder must run before show, since renderSplash and onAdShow call the holder directly.
 */
package com.jaltalor.ad.slot;

import android.view.View;

import com.StringDecoder;
import com.jaltalor.ad.handler.ViewAdHandler;
import com.jaltalor.analysis.ReportState;
import com.jaltalor.analysis.StateReporter;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

public class SplashAd extends BaseAd {
    private final String tag = StringDecoder.decode(new byte[]{}, "");
    private final AdParams adParams;
    private UnifiedVivoSplashAd splashAd;
    /**
     * The view from onAdReady; renderSplash displays it and onAdShow passes it back to the holder.
     */
    private View splashView;
    /**
     * Stays null until setSplashHolder receives a non-null value.
     */
    private ViewAdHandler splashHolder;

    private final UnifiedVivoSplashAdListener splashListener = new UnifiedVivoSplashAdListener() {
        @Override
        public void onAdReady(View view) {
            LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.LOAD_SUCCESS);
            // Stored before LOADED is published, so a show triggered from onLoaded already has the
            // view.
            splashView = view;
            state = AdState.LOADED;
            adHandler.onLoaded(adId);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            LogUtils.error(StringDecoder.decode(new byte[]{}, "") + adId
                    + StringDecoder.decode(new byte[]{}, "")
                    + state + StringDecoder.decode(new byte[]{}, "") + vivoAdError);
            StateReporter.report(adId, ReportState.LOAD_FAILED, String.valueOf(vivoAdError));
            // A failure while loading ends in FAILED, and a failure after a show request cancels
            // that show. In other states the error is only logged and reported.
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
        public void onAdShow() {
            LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.SHOW);
            state = AdState.SHOWING;
            splashHolder.onViewLoaded(splashView);
            eventListener.onShown(adId);
        }

        @Override
        public void onAdClick() {
            LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.CLICK);
            eventListener.onClicked(adId);
        }

        @Override
        public void onAdSkip() {
            LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
            // Skipping and running out the display time both report CLOSE and onClosed, so
            // listeners cannot tell them apart.
            StateReporter.report(adId, ReportState.CLOSE);
            eventListener.onClosed(adId);
        }

        @Override
        public void onAdTimeOver() {
            LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.CLOSE);
            eventListener.onClosed(adId);
        }
    };

    public SplashAd(String adId) {
        super(adId);
        AdParams.Builder builder = new AdParams.Builder(adId);
        // Sets a fetch timeout of 5000 and splash orientation 1; both apply to every load of this
        // slot.
        builder.setFetchTimeout(5000);
        builder.setSplashOrientation(1);
        adParams = builder.build();
    }

    public void setSplashHolder(ViewAdHandler splashHolder) {
        // A null argument is ignored, which keeps any holder set earlier.
        if (splashHolder != null) {
            this.splashHolder = splashHolder;
        }
    }

    @Override
    public void load() {
        LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
        // Only an IDLE slot starts a fetch; in other states the call just logs.
        if (state == AdState.IDLE) {
            adHandler.onLoadRequested(adId);
            state = AdState.LOADING;
            splashAd = new UnifiedVivoSplashAd(AppLifecycle.getCurrentActivity(), splashListener, adParams);
            splashAd.loadAd();
            adHandler.onLoadStarted(adId);
        }
    }

    public void show() {
        LogUtils.info(StringDecoder.decode(new byte[]{}, "") + state
                + StringDecoder.decode(new byte[]{}, "") + adId);
        if (state == AdState.LOADED) {
            eventListener.onShowRequested(adId);
            state = AdState.WAIT_SHOW;
            // The view is displayed from the main thread, and this method reports onShowFinished
            // without waiting for that posted render.
            TaskRunner.postToMain(this::renderSplash);
            eventListener.onShowFinished(adId);
        }
    }

    private void renderSplash() {
        splashHolder.showView(splashView);
    }

    /**
     * Hides the holder's container and marks FINISHED whatever the current state is, even if the
     * ad never appeared.
     */
    public void finishShow() {
        LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
        if (splashHolder != null) {
            splashHolder.hideContainer();
        }
        state = AdState.FINISHED;
    }

    @Override
    public void destroy() {
        LogUtils.info(StringDecoder.decode(new byte[]{}, "") + adId);
        if (state != AdState.DESTROYED) {
            // Hides the container first; the FINISHED state it sets is overwritten straight away
            // by DESTROYED.
            finishShow();
            state = AdState.DESTROYED;
            if (splashAd != null) {
                splashAd.destroy();
                // Cleared so the SDK object is destroyed at most once.
                splashAd = null;
            }
            if (splashHolder != null) {
                splashHolder.release();
            }
        }
    }
}
