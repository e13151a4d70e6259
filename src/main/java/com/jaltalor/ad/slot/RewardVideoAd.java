package com.jaltalor.ad.slot;

import com.StringDecoder;
import com.jaltalor.ad.AdClickPointFinder;
import com.jaltalor.ad.handler.RewardVideoAdHandler;
import com.jaltalor.analysis.ReportState;
import com.jaltalor.analysis.StateReporter;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import java.lang.reflect.Field;

public class RewardVideoAd extends BaseAd {
    private final String tag = StringDecoder.decode(new byte[]{}, "");
    private RewardVideoAdHandler videoHost;
    private final AdParams adParams;
    private final UnifiedVivoRewardVideoAdListener adListener = new UnifiedVivoRewardVideoAdListener() {
        @Override
        public void onAdReady() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.LOAD_SUCCESS);
            state = AdState.LOADED;
            isSupportCloseBtn = AdClickPointFinder.canClickRewardAd(rewardVideoAd);
            adHandler.onLoaded(adId);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            String errorMsg = StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "")
                    + state + StringDecoder.decode(new byte[]{}, "") + vivoAdError;
            LogUtils.w(errorMsg);
            StateReporter.report(adId, ReportState.LOAD_FAILED, String.valueOf(vivoAdError));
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
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + state);
            StateReporter.report(adId, ReportState.SHOW);
            state = AdState.SHOWING;
            videoHost.onAdShown(rewardVideoAd);
            eventListener.onShown(adId);
        }

        @Override
        public void onAdClick() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + state);
            StateReporter.report(adId, ReportState.CLICK);
            eventListener.onClicked(adId);
        }

        @Override
        public void onRewardVerify() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + state);
            eventListener.onRewarded(adId);
        }

        @Override
        public void onAdClose() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + state);
            StateReporter.report(adId, ReportState.CLOSE);
            eventListener.onClosed(adId);
        }
    };
    private UnifiedVivoRewardVideoAd rewardVideoAd;

    public RewardVideoAd(String adId) {
        super(adId);
        adParams = new AdParams.Builder(adId).build();
    }


    public void setVideoHost(RewardVideoAdHandler videoHost) {
        if (videoHost != null) {
            this.videoHost = videoHost;
        }
    }

    @Override
    public boolean isShowing() {
        return this.videoHost.isShowing();
    }

    @Override
    public void load() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId);
        if (state == AdState.IDLE) {
            adHandler.onLoadRequested(adId);
            state = AdState.LOADING;
            rewardVideoAd = new UnifiedVivoRewardVideoAd(AppLifecycle.getCurrentActivity(), adParams, adListener);
            rewardVideoAd.loadAd();
            adHandler.onLoadStarted(adId);
        }
    }

    public void show() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + adId);
        if (state == AdState.LOADED) {
            eventListener.onShowRequested(adId);
            state = AdState.WAIT_SHOW;
            scheduleTimeout();
            videoHost.show(rewardVideoAd);
            eventListener.onShowFinished(adId);
        }
    }

    public void hide() {
        state = AdState.FINISHED;
        videoHost.hide();
    }

    private void scheduleTimeout() {
        TaskRunner.executeDelayed(this::onTimeout, 3000);
    }

    // Reports a failed show if the ad still has not appeared after the delay.
    private void onTimeout() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + state);
        if (state == AdState.WAIT_SHOW) {
            eventListener.onShowCancelled(adId);
        }
    }

    public void close() {
        hide();
        forceClose();
    }

    // Invokes the listener held inside the SDK ad object so that its close callback fires.
    private void forceClose() {
        try {
            Field adListenerField = UnifiedVivoRewardVideoAd.class.getDeclaredField(StringDecoder.decode(new byte[]{}, ""));
            adListenerField.setAccessible(true);
            Object obj = adListenerField.get(rewardVideoAd);
            if (obj instanceof UnifiedVivoRewardVideoAdListener) {
                ((UnifiedVivoRewardVideoAdListener) obj).onAdClose();
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtils.w(e);
        }
    }

    @Override
    public void destroy() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + adId);
        if (state != AdState.DESTROYED) {
            state = AdState.DESTROYED;
            if (rewardVideoAd != null) {
                rewardVideoAd.destroy();
                rewardVideoAd = null;
            }
            if (videoHost != null) {
                videoHost.release();
            }
        }
    }

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + adId
                + StringDecoder.decode(new byte[]{}, "")
                + isSupportCloseBtn
                + StringDecoder.decode(new byte[]{}, "")
                + showState + StringDecoder.decode(new byte[]{}, "")
                + state;
    }
}
