package com.jaltalor.ad.handler;

/**
 * 没有有效广告时的横幅处理
 */
public class DefaultAdHandler extends NativeAdHandler {
}
