/*
 * Maps each ad event to the lowercase detail text it carries in log reports.
 */
package com.jaltalor.analysis;

/**
 * 日志服务上报的广告事件
 */
public enum AdEventInfo {
    FAIL("fail"),
    EXPOSE("expose"),
    CLICK("click");

    public final String detail;

    AdEventInfo(String detail) {
        this.detail = detail;
    }
}
