package com.jaltalor.ad.slot;

import com.StringDecoder;
import com.jaltalor.ad.handler.InterstitialAdHandler;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;

public class InterstitialAd extends BaseInterstitialAd {

    public InterstitialAd(String adId) {
        super(adId, StringDecoder.decode(new byte[]{}, ""));
    }

    public void setListener(InterstitialAdHandler callback) {
        if (callback != null) {
            this.callback = callback;
        }
    }

    @Override
    protected void bindAd(UnifiedVivoInterstitialAd ad) {
        ad.loadAd();
    }
}
