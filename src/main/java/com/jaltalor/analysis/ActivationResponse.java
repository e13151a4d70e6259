/*
 * Holds an activation report reply; code stays -1 until a value is set.
 */
package com.jaltalor.analysis;

/**
 * 激活上报接口的应答（access_token、advertiser_id 或 code、message）
 */
public class ActivationResponse {
    public int code = -1;
    public String message;
    public String accessToken;
    public String advertiserId;
}
