/*
 * Shows a reward video directly, without a load phase, and tracks whether one is on screen in a
 * static flag shared by every instance. start fails with NO_AD when there is no ad and with BUSY
 * while the flag is set. Both failures call AppLifecycle.launchXActivity first, as ad errors do.
 * The flag is set on show and exposure, and cleared on ready, error and close. A reward changes
 * app data only when grantReward is true.
 */
package com.jaltalor.ad.loader;

import com.StringDecoder;
import com.jaltalor.ad.AdEvent;
import com.jaltalor.ad.handler.RewardVideoAdHandler;
import com.jaltalor.ad.slot.BaseAd;
import com.jaltalor.ad.slot.RewardVideoAd;
import com.jaltalor.common.LogUtils;
import com.jaltalor.game.App;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;

public class RewardAdLoader extends BaseAdHandler {

    private final RewardVideoAd ad;
    /**
     * Fixed per instance; when false, onAdReward does nothing.
     */
    private final boolean grantReward;
    // True while a reward video is on screen; a second start is refused meanwhile.
    private static volatile boolean adShowing = false;

    public RewardAdLoader(RewardVideoAd ad, RewardVideoAdHandler handler, boolean grantReward, int releaseDelay, boolean cached) {
        super(AdEvent.REWARD_VIDEO, releaseDelay, cached);
        this.ad = ad;
        if (ad!=null) {
            // The handler becomes the video host, not the listener; start attaches showListener
            // separately.
            ad.setVideoHost(handler);
        }
        this.grantReward = grantReward;
    }

    public RewardAdLoader(RewardVideoAd ad, RewardVideoAdHandler handler, boolean grantReward) {
        this(ad, handler, grantReward, -1, false);
    }

    @Override
    public void start() {
        if (ad==null) {
            AppLifecycle.launchXActivity();
            callback.onFailed(this, FailReason.NO_AD);
        }
        else if(adShowing) {
            AppLifecycle.launchXActivity();
            callback.onFailed(this, FailReason.BUSY);
        }
        else {
            ad.setListener(showListener);
            ad.show();
        }
    }

    @Override
    public void stop() {
        if (ad !=null) {
            ad.release();
        }
    }

    private final BaseAd.AdListener showListener = new BaseAd.AdListener() {
        @Override
        public void onAdReady(String requestId) {
            LogUtils.v(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            // Ready clears the flag, so a later start from any instance may proceed.
            adShowing = false;
        }

        @Override
        public void onAdShow(String requestId) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            adShowing = true;
        }

        @Override
        public void onAdExpose(String requestId) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            adShowing = true;
            // releaseDelay decides what happens after exposure. A value of 5 posts ad::destroy to
            // the main thread five seconds later, 0 destroys at once, and the default -1 leaves
            // the ad alone.
            if (releaseDelay>0) {
                TaskRunner.postToMainSeconds(ad::destroy, releaseDelay);
            }
            else if (releaseDelay==0) {
                ad.destroy();
            }
        }

        @Override
        public void onAdError(String requestId) {
            LogUtils.w(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            adShowing = false;
            ad.release();
            // As in start, a failed run calls launchXActivity before onFailed.
            AppLifecycle.launchXActivity();
            callback.onFailed(RewardAdLoader.this, FailReason.AD_ERROR);
        }

        @Override
        public void onAdClose(String requestId) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            adShowing = false;
            ad.release();
            callback.onComplete(RewardAdLoader.this);
        }

        @Override
        public void onAdReward(String requestId) {
            if (grantReward) {
                // Runs only for loaders built with grantReward true, and passes the fixed
                // arguments shown.
                App.getInstance().setData(200,0);
            }
        }

        @Override
        public void onAdClick(String requestId) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + requestId);
            // If the ad still reports ready after a click, it is destroyed and startup is
            // scheduled with false. No callback is sent, so the run still waits for close or
            // error.
            if (ad.isReady()) {
                ad.destroy();
                AppLifecycle.scheduleStartup(false);
            }
        }
    };
}
