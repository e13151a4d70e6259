/*
 * Hosts an overlay layout on top of a player view inherited from UActivity, and forwards lifecycle
 * events to a helper. On creation the overlay is inflated, registered with AppLifecycle and added
 * to `mUnityPlayer`. A stop sets a flag, so the next resume detaches and re-adds the same overlay
 * view. Back-key presses are swallowed, and a stats report is sent only while an ad is showing or
 * loading.
 */
package com.jaltalor.game;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import app.res.R;

import com.StringDecoder;
import com.jaltalor.common.LogUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.AppState;
import com.jaltalor.support.LifecycleHelper;
import com.jaltalor.stats.StatsUpdater;

public class AActivity extends UActivity {
    /**
     * Receives onResume, onPause and onDestroy in the same order as this activity's own callbacks.
     */
    private final LifecycleHelper lifecycleHelper = new LifecycleHelper();
    protected View rootView;
    /**
     * Set by onStop and cleared by the next onResume after the overlay has been re-added, so a
     * plain pause and resume leaves the view where it is.
     */
    protected boolean needsReattach = false;

    @Override
    public void setRequestedOrientation(final int requestedOrientation) {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + requestedOrientation);
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addOverlayView();
    }

    private void addOverlayView() {
        // Inflated without a parent because the player, not this activity's content view, becomes
        // its container.
        rootView = LayoutInflater.from(App.getInstance())
                                 .inflate(R.layout.activity_main_b, null);
        AppLifecycle.setCurrentView(rootView);
        mUnityPlayer.addViewToPlayer(rootView, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        if (needsReattach) {
            // The activity was stopped: re-add the overlay view to the player
            mUnityPlayer.removeViewFromPlayer(rootView);
            mUnityPlayer.addViewToPlayer(rootView, false);
            needsReattach = false;
        }
        lifecycleHelper.onResume();
    }

    @Override
    protected void onPause() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        needsReattach = true;
    }

    @Override
    protected void onDestroy() {
        // The registered view is cleared before the helper is torn down and before the superclass
        // finishes destruction.
        AppLifecycle.clearCurrentView();
        lifecycleHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed here, so ACTION_UP and all other keys
        // still reach the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (AppState.adShowing || AppState.adLoading) {
                StatsUpdater.reportBack(this);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
