/*
 * Adds a splash view that fills the current overlay, and removes it again. AppState.adShowing is
 * set while the view is up. Unlike NativeAdHandler, this handler always sets the flag, and
 * hideContainer clears it even when no view was shown. release just calls hideContainer.
 */
package com.jaltalor.ad.handler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltalor.lifecycle.AppLifecycle;
import com.jaltalor.lifecycle.AppState;

/**
 * 开屏广告视图：放进游戏的浮层
 */
public class ViewAdHandler {
    private View shownView;

    public void showView(View view) {
        ViewGroup overlay = (ViewGroup) AppLifecycle.getCurrentView();
        if (view == null || overlay == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        overlay.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shownView = view;
        AppState.adShowing = true;
    }

    /**
     * bringToFront raises the view above siblings that were added to the same parent after it.
     */
    public void onViewLoaded(View view) {
        if (view != null) {
            view.bringToFront();
        }
    }

    public void hideContainer() {
        View view = shownView;
        // The field is cleared first, so repeated hides never try to remove the same view twice.
        shownView = null;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        AppState.adShowing = false;
    }

    public void release() {
        hideContainer();
    }
}
