package com.jaltalor.ad.handler;

/**
 * 定时刷新的悬浮图标（CachedAdLoader）
 */
public class IconAdHandler extends SplashAdHandler {
}
