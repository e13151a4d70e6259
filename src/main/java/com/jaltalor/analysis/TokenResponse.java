/*
 * Reply of the credential request, with a non-null token object by default.
 */
package com.jaltalor.analysis;

/**
 * 日志服务凭证接口的应答
 */
public class TokenResponse {
    public int code;
    /** 服务器时间（秒） */
    public long serverTime;
    public StsToken token = new StsToken();
}
