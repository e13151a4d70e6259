/*
 * Drives one interstitial ad slot through the inherited state field. load builds the SDK
 * interstitial only from IDLE and moves to LOADING, and adListener then moves the slot to LOADED
 * or FAILED. show moves a LOADED slot to WAIT_SHOW and hands the ad to callback. The SDK's
 * onAdShow then marks it SHOWING, while a later error or a three-second timer turns a
 * still-waiting show into CANCELLED. Subclasses attach each newly created ad through bindAd.
 */
package com.jaltalor.ad.slot;

import com.StringDecoder;
import com.jaltalor.ad.handler.InterstitialAdHandler;
import com.jaltalor.analysis.ActivationReporter;
import com.jaltalor.analysis.ReportState;
import com.jaltalor.analysis.StateReporter;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public abstract class BaseInterstitialAd extends BaseAd {
    /**
     * Gets the ad when a show starts and again when it appears, and a dismissal on destroy; only
     * destroy checks it for null first.
     */
    protected  InterstitialAdHandler callback;
    /**
     * Built once in the constructor from adId alone, so every load reuses the same parameters.
     */
    private final AdParams adParams;
    /**
     * Null until the first accepted load call, which creates a fresh instance.
     */
    private UnifiedVivoInterstitialAd interstitialAd;
    private final String tag;

    /**
     * Every callback reports to StateReporter, but only ready, failure and show change the state.
     */
    private final UnifiedVivoInterstitialAdListener adListener = new UnifiedVivoInterstitialAdListener() {
        @Override
        public void onAdReady() {
            LogUtils.info(tag + StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.LOAD_SUCCESS);
            state = AdState.LOADED;
            adHandler.onLoaded(adId);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            LogUtils.error(tag + StringDecoder.decode(new byte[]{}, "") + adId
                    + StringDecoder.decode(new byte[]{}, "")
                    + state + StringDecoder.decode(new byte[]{}, "") + vivoAdError);
            StateReporter.report(adId, ReportState.LOAD_FAILED, String.valueOf(vivoAdError));
            // The two checks exclude each other. A failure while loading ends in FAILED, and a
            // failure after a show request cancels that show. In any other state the error is only
            // logged and reported.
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
            LogUtils.info(tag + StringDecoder.decode(new byte[]{}, "") + adId
                    + StringDecoder.decode(new byte[]{}, "")
                    + state);
            ActivationReporter.scheduleReport();
            StateReporter.report(adId, ReportState.SHOW);
            // Set whatever the prior state was; leaving WAIT_SHOW here makes the pending timeout
            // do nothing when it fires.
            state = AdState.SHOWING;
            callback.onAdPrepared(interstitialAd);
            eventListener.onShown(adId);
        }

        @Override
        public void onAdClick() {
            LogUtils.info(tag + StringDecoder.decode(new byte[]{}, "") + adId
                    + StringDecoder.decode(new byte[]{}, "")
                    + state);
            StateReporter.report(adId, ReportState.CLICK);
            eventListener.onClicked(adId);
        }

        @Override
        public void onAdClose() {
            LogUtils.info(tag + StringDecoder.decode(new byte[]{}, "") + adId
                    + StringDecoder.decode(new byte[]{}, "")
                    + state);
            StateReporter.report(adId, ReportState.CLOSE);
            eventListener.onClosed(adId);
        }
    };

    private final MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            LogUtils.debug(StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onVideoPause() {
            LogUtils.debug(StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onVideoPlay() {
            LogUtils.debug(StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            LogUtils.debug(StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onVideoCompletion() {
            LogUtils.debug(StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onVideoCached() {
            LogUtils.debug(StringDecoder.decode(new byte[]{}, ""));
        }
    };

    public BaseInterstitialAd(String adId, String tag) {
        super(adId);
        this.tag = tag;
        this.adParams = new AdParams.Builder(adId).build();
    }

    @Override
    public void load() {
        LogUtils.info(tag
                + StringDecoder.decode(new byte[]{}, "")
                + adId);
        // Only an IDLE slot loads. After FAILED, LOADED or DESTROYED the call only logs, so this
        // method never retries a failed slot.
        if (state == AdState.IDLE) {
            adHandler.onLoadRequested(adId);
            state = AdState.LOADING;
            // Uses whichever activity is current at load time; the SDK reports back through
            // adListener.
            interstitialAd = new UnifiedVivoInterstitialAd(AppLifecycle.getCurrentActivity(), adParams, adListener);
            interstitialAd.setMediaListener(mediaListener);
            // Receives the new ad before onLoadStarted is signalled.
            bindAd(interstitialAd);
            adHandler.onLoadStarted(adId);
        }
    }

    public void show() {
        LogUtils.info(tag + StringDecoder.decode(new byte[]{}, "") + state
                + StringDecoder.decode(new byte[]{}, "") + adId);
        // Needs a finished load; a second call sees WAIT_SHOW and does nothing.
        if (state == AdState.LOADED) {
            eventListener.onShowRequested(adId);
            state = AdState.WAIT_SHOW;
            // Started before the ad is handed over, so the three seconds count from the show
            // request, not from when the ad is displayed.
            scheduleTimeout();
            callback.onInterstitialReady(interstitialAd);
            eventListener.onShowFinished(adId);
        }
    }

    // Cancels the pending show if the ad has not appeared in time.
    private void scheduleTimeout() {
        TaskRunner.executeDelayedSeconds(this::onTimeout, 3);
    }

    /**
     * Changes nothing unless the slot is still WAIT_SHOW, so a shown, failed or destroyed slot is
     * left as it is.
     */
    private void onTimeout() {
        if (state == AdState.WAIT_SHOW) {
            state = AdState.CANCELLED;
            eventListener.onShowCancelled(adId);
        }
    }

    /**
     * Called once per accepted load with the newly created ad, before onLoadStarted.
     */
    protected abstract void bindAd(UnifiedVivoInterstitialAd interstitialAd);

    @Override
    public void destroy() {
        LogUtils.info(tag + StringDecoder.decode(new byte[]{}, "") + state
                + StringDecoder.decode(new byte[]{}, "") + adId);
        // A second call only logs, so callback receives onAdDismissed at most once per instance.
        if (state != AdState.DESTROYED) {
            state = AdState.DESTROYED;
            if (callback != null) {
                callback.onAdDismissed();
            }
        }
    }

    @Override
    public String toString() {
        // Joins adId, loadTime, showTime and state, with StringDecoder text between them, for log
        // output.
        return StringDecoder.decode(new byte[]{}, "") + adId
                + StringDecoder.decode(new byte[]{}, "") + loadTime
                + StringDecoder.decode(new byte[]{}, "")
                + showTime + StringDecoder.decode(new byte[]{}, "")
                + state;
    }
}
