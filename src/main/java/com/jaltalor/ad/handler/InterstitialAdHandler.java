/*
 * Subclasses decide what happens when an interstitial is ready, while the shared callbacks set the
 * global AppState.adShowing flag when the ad appears and clear it when it is dismissed.
 */
package com.jaltalor.ad.handler;

import com.jaltalor.lifecycle.AppState;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;

/**
 * 插屏广告的展示处理
 */
public abstract class InterstitialAdHandler {

    /** 广告已可展示 */
    public abstract void onInterstitialReady(UnifiedVivoInterstitialAd ad);

    /** 广告已出现在屏幕上 */
    public void onAdPrepared(UnifiedVivoInterstitialAd ad) {
        AppState.adShowing = true;
    }

    /** 广告已撤下 */
    public void onAdDismissed() {
        AppState.adShowing = false;
    }
}
