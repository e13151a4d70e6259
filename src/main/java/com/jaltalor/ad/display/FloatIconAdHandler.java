/*
 * Shows a float icon ad on the current activity and keeps the ad the SDK reports as shown, so
 * release can destroy it later. show does nothing without both an ad and an activity. release
 * clears the field first, through hide, and then destroys the ad it held.
 */
package com.jaltalor.ad.display;

import android.app.Activity;

import com.jaltalor.lifecycle.AppLifecycle;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;

/**
 * 悬浮图标广告的展示处理
 */
public class FloatIconAdHandler {
    private UnifiedVivoFloatIconAd shownAd;

    public void show(UnifiedVivoFloatIconAd ad) {
        Activity activity = AppLifecycle.getCurrentActivity();
        if (ad != null && activity != null) {
            ad.showAd(activity);
        }
    }

    public void onAdShown(UnifiedVivoFloatIconAd ad) {
        shownAd = ad;
    }

    public void hide() {
        shownAd = null;
    }

    public void release() {
        UnifiedVivoFloatIconAd ad = shownAd;
        hide();
        if (ad != null) {
            ad.destroy();
        }
    }
}
