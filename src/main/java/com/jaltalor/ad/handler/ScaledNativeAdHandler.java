/*
 * Same as NativeAdHandler except that the ad fills the overlay in both directions, with no
 * gravity.
 */
package com.jaltalor.ad.handler;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 铺满浮层的原生广告
 */
public class ScaledNativeAdHandler extends NativeAdHandler {

    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
