package com.jaltalor.ad.slot;

import com.StringDecoder;
import com.jaltalor.ad.display.FloatIconAdHandler;
import com.jaltalor.analysis.ReportState;
import com.jaltalor.analysis.StateReporter;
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
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.LOAD_SUCCESS);
            state = AdState.LOADED;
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
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.SHOW);
            state = AdState.SHOWING;
            iconHost.onAdShown(floatIconAd);
            eventListener.onShown(adId);
        }

        @Override
        public void onAdClick() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.CLICK);
            eventListener.onClicked(adId);
        }

        @Override
        public void onAdClose() {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId);
            StateReporter.report(adId, ReportState.CLOSE);
            eventListener.onClosed(adId);
        }
    };

    public FloatIconAd(String adId) {
        super(adId);
        adParams = new AdParams.Builder(adId).build();
    }

    public void setIconHost(FloatIconAdHandler iconHost) {
        if (iconHost != null) {
            this.iconHost = iconHost;
        }
    }

    @Override
    public void load() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId);
        if (state == AdState.IDLE) {
            adHandler.onLoadRequested(adId);
            state = AdState.LOADING;
            floatIconAd = new UnifiedVivoFloatIconAd(AppLifecycle.getCurrentActivity(), adParams, adListener);
            floatIconAd.loadAd();
            adHandler.onLoadStarted(adId);
        }
    }

    public void show() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + adId);
        if (state == AdState.LOADED) {
            eventListener.onShowRequested(adId);
            state = AdState.WAIT_SHOW;
            TaskRunner.postToMain(this::attachIcon);
            eventListener.onShowFinished(adId);
        }
    }

    private void attachIcon() {
        iconHost.show(floatIconAd);
    }

    public void hide() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId);
        if (iconHost != null) {
            iconHost.hide();
        }
        state = AdState.FINISHED;
    }

    @Override
    public void destroy() {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId);
        if (state != AdState.DESTROYED) {
            hide();
            state = AdState.DESTROYED;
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
