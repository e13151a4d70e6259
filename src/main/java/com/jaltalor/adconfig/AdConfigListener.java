package com.jaltalor.adconfig;

/**
 * 广告配置事件
 */
public interface AdConfigListener {
    /** 首次请求得到配置 */
    void onConfigLoaded(AdConfig config);

    /** 之后的请求得到了不同的配置 */
    void onConfigChanged(AdConfig config);

    /** 请求失败 */
    void onError(ResultCode code, String message);

    /** 之后的请求得到了不同的广告 id */
    void onDataUpdated();
}
