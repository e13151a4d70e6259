package com.jaltalor.ad.handler;

import com.jaltalor.ad.display.FloatIconAdHandler;

/**
 * 由 SplashAdLoader 展示的悬浮图标
 */
public class SplashAdHandler extends FloatIconAdHandler {
}
