/*
 * Numbers ad state changes from 1 for a load success to 5 for a close.
 */
package com.jaltalor.analysis;

/**
 * 广告状态上报的状态码
 */
public enum ReportState {
    LOAD_SUCCESS(1),
    LOAD_FAILED(2),
    SHOW(3),
    CLICK(4),
    CLOSE(5);

    public final int code;

    ReportState(int code) {
        this.code = code;
    }
}
