/*
 * Shows a native express ad only while the A/B switch is on, and reports its exposure, failure and
 * click through SlsUploader. start has three outcomes: it completes at once when the switch is
 * off, fails with NO_AD when no ad was given, or attaches analysisListener and shows the ad. From
 * then on the listener ends the run through the inherited callback. Errors report onFailed after
 * releasing the ad; close and click report onComplete.
 */
package com.jaltalor.ad.loader;

import com.StringDecoder;
import com.jaltalor.ad.AdEvent;
import com.jaltalor.ad.handler.NativeAdHandler;
import com.jaltalor.ad.slot.BaseAd;
import com.jaltalor.ad.slot.NativeExpressAd;
import com.jaltalor.analysis.AdEventInfo;
import com.jaltalor.analysis.SlsUploader;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.adconfig.DataUpdater.AbTestConfig;

public class AnalysisAdLoader extends NativeAdLoader {

    public AnalysisAdLoader(NativeExpressAd ad, NativeAdHandler adHolder, int releaseDelay, boolean cached) {
        super(AdEvent.NATIVE, ad, adHolder, releaseDelay, cached);
        // The cached flag goes to the holder's setPresenter as well as to the superclass
        // constructor.
        adHolder.setPresenter(cached);
    }

    public AnalysisAdLoader(NativeExpressAd ad, NativeAdHandler adHolder, boolean cached) {
        this(ad, adHolder, -1, cached);
    }

    public AnalysisAdLoader(NativeExpressAd ad, NativeAdHandler adHolder) {
        this(ad, adHolder, false);
    }

    @Override
    public void start() {
        // With the switch off nothing is shown or reported, and the run counts as complete rather
        // than failed.
        if (!AbTestConfig.isEnabled()) {
            callback.onComplete(this);
        }
        else if (ad==null) {
            SlsUploader.report(tag, AdEventInfo.FAIL);
            callback.onFailed(this, BaseAdHandler.FailReason.NO_AD);
        }
        else {
            ad.setListener(analysisListener);
            ad.show();
        }
    }

    private final BaseAd.AdListener analysisListener = new BaseAd.AdListener() {
        @Override
        public void onAdExpose(String requestId) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            SlsUploader.report(tag, AdEventInfo.EXPOSE);
        }

        @Override
        public void onAdError(String requestId) {
            LogUtils.e(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            SlsUploader.report(tag, AdEventInfo.FAIL);
            // The ad is released before onFailed, so the callback never receives a run whose ad is
            // still held.
            ad.release();
            callback.onFailed(AnalysisAdLoader.this, BaseAdHandler.FailReason.AD_ERROR);
        }

        @Override
        public void onAdClose(String requestId) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            ad.release();
            callback.onComplete(AnalysisAdLoader.this);
        }

        @Override
        public void onAdClick(String requestId) {
            LogUtils.v(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            SlsUploader.report(tag, AdEventInfo.CLICK);
            // Click stops the loader first, through the stop inherited from NativeAdLoader. If the
            // ad still reports ready afterwards, startup is scheduled with true, where the other
            // loaders pass false.
            stop();
            if (ad.isReady()) {
                AppLifecycle.scheduleStartup(true);
            }
            callback.onComplete(AnalysisAdLoader.this);
        }
    };
}
