package com.jaltalor.ad.slot;

import com.StringDecoder;
import com.jaltalor.ad.display.FloatIconAdHandler;
import com.jaltalor.analysis.AdRecordInfo;
import com.jaltalor.analysis.AdRecordType;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.TaskRunner;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;

public class FloatIconAd extends BaseAd {

    private final AdParams adParams;
    private final String tag = StringDecoder.decode(new byte[]{}, "");
    private FloatIconAdHandler iconHost;
    private UnifiedVivoFloatIconAd floatIconAd;

    private final UnifiedVivoFloatIconAdListener adListener = new UnifiedVivoFloatIconAdListener() {
        @Override
        public void onAdReady() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code);
            AdRecordInfo.addRecord(code, AdRecordType.AdReady);
            adStatus = AdStatus.loaded;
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
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code);
            AdRecordInfo.addRecord(code, AdRecordType.AdShow);
            adStatus = AdStatus.shown;
            iconHost.onAdShown(floatIconAd);
            showDispatcher.notifyOnAdShow(code);
        }

        @Override
        public void onAdClick() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code);
            AdRecordInfo.addRecord(code, AdRecordType.AdClick);
            showDispatcher.notifyOnAdClick(code);
        }

        @Override
        public void onAdClose() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code);
            AdRecordInfo.addRecord(code, AdRecordType.AdClose);
            showDispatcher.notifyOnAdClose(code);
        }
    };

    public FloatIconAd(String code) {
        super(code);
        adParams = new AdParams.Builder(code).build();
    }

    public void setIconHost(FloatIconAdHandler iconHost) {
        if (iconHost != null) {
            this.iconHost = iconHost;
        }
    }

    @Override
    public void load() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code);
        if (adStatus == AdStatus.initial) {
            dispatcher.notifyPreLoad(code);
            adStatus = AdStatus.requesting;
            floatIconAd = new UnifiedVivoFloatIconAd(AppLifecycle.getCurrentActivity(), adParams, adListener);
            floatIconAd.loadAd();
            dispatcher.notifyPostLoad(code);
        }
    }

    public void show() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adStatus + StringDecoder.decode(new byte[]{}, "") + code);
        if (adStatus == AdStatus.loaded) {
            showDispatcher.notifyPreShow(code);
            adStatus = AdStatus.prepareShow;
            TaskRunner.postToMain(this::attachIcon);
            showDispatcher.notifyPostShow(code);
        }
    }

    private void attachIcon() {
        iconHost.show(floatIconAd);
    }

    public void hide() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code);
        iconHost.hide();
        adStatus = AdStatus.notShown;
    }

    @Override
    public void destroy() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + code);
        if (adStatus != AdStatus.destroyed) {
            adStatus = AdStatus.destroyed;
            hide();
            if (iconHost != null) {
                iconHost.release();
            }
            if (floatIconAd != null) {
                floatIconAd.destroy();
                floatIconAd = null;
            }
        }
    }
}
