/*
 * Shows a reward video on the main thread and tracks with a volatile flag whether it is on screen.
 * onAdShown sets both this flag and AppState.adShowing, and hide or release clears both.
 */
package com.jaltalor.ad.handler;

import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.AppState;
import com.jaltalor.lifecycle.TaskRunner;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;

/**
 * 激励视频的展示处理
 */
public class RewardVideoAdHandler {
    private volatile boolean showing = false;

    public void show(UnifiedVivoRewardVideoAd ad) {
        // The current activity is read when the posted task runs, not when show is called.
        TaskRunner.postToMain(() -> ad.showAd(AppLifecycle.getCurrentActivity()));
    }

    public void onAdShown(UnifiedVivoRewardVideoAd ad) {
        showing = true;
        AppState.adShowing = true;
    }

    public boolean isShowing() {
        return showing;
    }

    public void hide() {
        showing = false;
        AppState.adShowing = false;
    }

    public void release() {
        hide();
    }
}
