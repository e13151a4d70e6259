package com.jaltalor.lifecycle;

/**
 * 全局状态
 */
public final class AppState {
    /** 全屏广告正在展示 */
    public static volatile boolean adShowing = false;
    /** 广告正在加载 */
    public static volatile boolean adLoading = false;
    /** 跳过隐私协议 */
    public static volatile boolean skipAgreement = false;
}
