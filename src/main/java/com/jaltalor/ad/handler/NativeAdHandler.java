/*
 * Places a native ad view in the current overlay view group, by default full width and anchored at
 * the bottom, and removes it again. show remembers the last view it added, and release removes
 * that view from whatever parent it has at that moment. When the handler is marked as presenter,
 * show and release also set and clear AppState.adShowing.
 */
package com.jaltalor.ad.handler;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.AppState;

/**
 * 原生广告视图：放进游戏的浮层（默认为底部横幅）
 */
public class NativeAdHandler {
    // 作为全屏展示时，展示期间标记广告正在展示
    private boolean presenter = false;
    private View shownView;

    public void setPresenter(boolean presenter) {
        this.presenter = presenter;
    }

    /**
     * Subclasses override only this to change placement; ScaledNativeAdHandler returns full-size
     * parameters instead.
     */
    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    public void show(View view) {
        ViewGroup overlay = (ViewGroup) AppLifecycle.getCurrentView();
        if (view == null || overlay == null) {
            return;
        }
        // Android's addView throws when the view already has a parent, so the view is detached
        // from any previous container first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        overlay.addView(view, createLayoutParams());
        shownView = view;
        if (presenter) {
            AppState.adShowing = true;
        }
    }

    public void release() {
        View view = shownView;
        // The field is cleared before the removal, so a second release finds nothing and only
        // repeats the flag reset.
        shownView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (presenter) {
            AppState.adShowing = false;
        }
    }
}
