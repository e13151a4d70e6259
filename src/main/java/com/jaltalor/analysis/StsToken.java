/*
 * Temporary log-service credentials; the strings default to empty and the expiration to zero.
 */
package com.jaltalor.analysis;

/**
 * 日志服务的临时凭证
 */
public class StsToken {
    public String accessKeyId = "";
    public String accessKeySecret = "";
    public String securityToken = "";
    /** 过期时间（秒） */
    public long expiration;
}
