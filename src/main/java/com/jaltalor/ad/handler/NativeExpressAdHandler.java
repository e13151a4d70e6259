package com.jaltalor.ad.handler;

/**
 * 有效原生模板广告的底部横幅
 */
public class NativeExpressAdHandler extends NativeAdHandler {
}
