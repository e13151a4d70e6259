package com.jaltalor.ad.slot;

import com.StringDecoder;
import com.jaltalor.ad.AdClickPointFinder;
import com.jaltalor.ad.handler.RewardVideoAdHandler;
import com.jaltalor.analysis.AdRecordInfo;
import com.jaltalor.analysis.AdRecordType;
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
    private RewardVideoAdHandler adManager;
    private final AdParams adParams;
    private final UnifiedVivoRewardVideoAdListener adListener = new UnifiedVivoRewardVideoAdListener() {
        @Override
        public void onAdReady() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code);
            AdRecordInfo.addRecord(code, AdRecordType.AdReady);
            adStatus = AdStatus.loaded;
            isSupportCloseBtn = AdClickPointFinder.canClickRewardAd(rewardVideoAd);
            dispatcher.notifyLoadSuccess(code);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            String errorMsg = StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "")
                    + adStatus + StringDecoder.decode(new byte[]{}, "") + vivoAdError;
            LogUtils.w(errorMsg);
            AdRecordInfo.addRecord(code, AdRecordType.AdFailed, String.valueOf(vivoAdError));
            if (adStatus == AdStatus.requesting) {
                adStatus = AdStatus.loadFailed;
                dispatcher.notifyLoadFailed(code);
            }
            if (adStatus == AdStatus.prepareShow) {
                adStatus = AdStatus.loadFailed_unhandled;
                showDispatcher.noticedFramework(code);
            }
        }

        @Override
        public void onAdShow() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "") + adStatus);
            AdRecordInfo.addRecord(code, AdRecordType.AdShow);
            adStatus = AdStatus.shown;
            adManager.onAdShown(rewardVideoAd);
            showDispatcher.notifyOnAdShow(code);
        }

        @Override
        public void onAdClick() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "") + adStatus);
            AdRecordInfo.addRecord(code, AdRecordType.AdClick);
            showDispatcher.notifyOnAdClick(code);
        }

        @Override
        public void onRewardVerify() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "") + adStatus);
            showDispatcher.notifyRewardVerify(code);
        }

        @Override
        public void onAdClose() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code + StringDecoder.decode(new byte[]{}, "") + adStatus);
            AdRecordInfo.addRecord(code, AdRecordType.AdClose);
            showDispatcher.notifyOnAdClose(code);
        }
    };
    private UnifiedVivoRewardVideoAd rewardVideoAd;

    public RewardVideoAd(String code) {
        super(code);
        adParams = new AdParams.Builder(code).build();
    }


    public void setAdManager(RewardVideoAdHandler adManager) {
        if (adManager != null) {
            this.adManager = adManager;
        }
    }

    @Override
    public boolean isShowing() {
        return this.adManager.isShowing();
    }

    @Override
    public void load() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code);
        if (adStatus == AdStatus.initial) {
            dispatcher.notifyPreLoad(code);
            adStatus = AdStatus.requesting;
            rewardVideoAd = new UnifiedVivoRewardVideoAd(AppLifecycle.getCurrentActivity(), adParams, adListener);
            rewardVideoAd.loadAd();
            dispatcher.notifyPostLoad(code);
        }
    }

    public void show() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adStatus + StringDecoder.decode(new byte[]{}, "") + code);
        if (adStatus == AdStatus.loaded) {
            showDispatcher.notifyPreShow(code);
            adStatus = AdStatus.prepareShow;
            scheduleTimeout();
            adManager.show(rewardVideoAd);
            showDispatcher.notifyPostShow(code);
        }
    }

    public void hide() {
        adStatus = AdStatus.notShown;
        adManager.hide();
    }

    private void scheduleTimeout() {
        TaskRunner.executeDelayedSeconds(this::onTimeout, 3000);
    }

    // Reports a failed show if the ad still has not appeared after the delay.
    private void onTimeout() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adStatus);
        if (adStatus == AdStatus.prepareShow) {
            showDispatcher.noticedFramework(code);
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
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adStatus + StringDecoder.decode(new byte[]{}, "") + code);
        if (adStatus != AdStatus.destroyed) {
            adStatus = AdStatus.destroyed;
            if (rewardVideoAd != null) {
                rewardVideoAd.destroy();
                rewardVideoAd = null;
            }
            if (adManager != null) {
                adManager.release();
            }
        }
    }

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + code + ""
                + StringDecoder.decode(new byte[]{}, "")
                + isSupportCloseBtn
                + StringDecoder.decode(new byte[]{}, "")
                + showState + StringDecoder.decode(new byte[]{}, "")
                + adStatus + "";
    }
}
