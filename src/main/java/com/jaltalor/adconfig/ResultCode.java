/*
 * Lists the outcomes a configuration request can report: success or one kind of failure.
 */
package com.jaltalor.adconfig;

/**
 * 配置请求结果
 */
public enum ResultCode {
    SUCCESS, NETWORK_ERROR, LIMIT_REACHED, DISABLED, FATAL, UNKNOWN_CODE, PARSE_ERROR
}
