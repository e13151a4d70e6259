/*
 * Shows each interstitial as soon as it reports ready, with no delay or other condition in
 * between.
 */
package com.jaltalor.ad.handler;

import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;

/**
 * 加载完成后直接展示插屏
 */
public class DirectInterstitialAdHandler extends InterstitialAdHandler {

    @Override
    public void onInterstitialReady(UnifiedVivoInterstitialAd ad) {
        ad.showAd();
    }
}
