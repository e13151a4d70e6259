/*
 * Loads and then shows an interstitial ad in two phases, each with its own listener on the same ad
 * object. The constructor attaches the handler, but start replaces it with loadListener. Only a
 * successful load swaps in showListener and calls show, so show never runs before a load succeeds.
 * showListener passes ready, shown, clicked, failed and complete to the inherited callback,
 * releasing the ad before error and close are reported. stop releases the ad and does nothing when
 * it is null.
 */
package com.jaltalor.ad.loader;

import com.StringDecoder;
import com.jaltalor.ad.AdEvent;
import com.jaltalor.ad.handler.InterstitialAdHandler;
import com.jaltalor.ad.slot.BaseAd;
import com.jaltalor.ad.slot.InterstitialAd;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;

public class InterstitialAdLoader extends BaseAdHandler {

    /**
     * May be null, in which case start fails with NO_AD and stop does nothing.
     */
    private final InterstitialAd ad;

    public InterstitialAdLoader(InterstitialAd ad, InterstitialAdHandler handler, int releaseDelay, boolean cached) {
        super(AdEvent.INTERSTITIAL, releaseDelay, cached);
        this.ad = ad;
        if (ad!=null) {
            // The handler stays the listener only until start sets loadListener. With a null ad it
            // is never attached.
            ad.setListener(handler);
        }
    }

    public InterstitialAdLoader(InterstitialAd ad, InterstitialAdHandler handler) {
        // Defaults to a releaseDelay of -1 and not cached. This class never reads releaseDelay.
        this(ad, handler, -1, false);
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
            // Unlike the error and close paths, a load failure reports without releasing the ad.
            callback.onFailed(InterstitialAdLoader.this, FailReason.LOAD_FAILED);
        }
    };

    private final BaseAd.AdListener showListener = new BaseAd.AdListener() {
        @Override
        public void onAdReady(String requestId) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            callback.onReady(InterstitialAdLoader.this);
        }

        @Override
        public void onAdShow(String requestId) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            callback.onShown(InterstitialAdLoader.this);
        }

        @Override
        public void onAdExpose(String requestId) {
            // Exposure is only logged and sends no callback.
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
        }

        @Override
        public void onAdError(String requestId) {
            LogUtils.e(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            ad.release();
            callback.onFailed(InterstitialAdLoader.this, FailReason.AD_ERROR);
        }

        @Override
        public void onAdClose(String requestId) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            ad.release();
            callback.onComplete(InterstitialAdLoader.this);
        }

        @Override
        public void onAdClick(String requestId) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            // A click reports onClicked but does not end the run; completion comes later from
            // onAdClose.
            callback.onClicked(InterstitialAdLoader.this);
            if (ad.isReady()) {
                AppLifecycle.scheduleStartup(false);
            }
        }
    };
}
