/*
 * Reports whether a reward video ad may be clicked or closed, which holds exactly when the SDK has
 * supplied a non-null ad object.
 */
package com.jaltalor.ad;

import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;

/**
 * 激励视频的可点击位置查找
 */
public final class AdClickPointFinder {

    // A reward ad can be clicked (and closed) once the SDK has given an ad object.
    public static boolean canClickRewardAd(UnifiedVivoRewardVideoAd ad) {
        return ad != null;
    }
}
