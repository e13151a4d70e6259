/*
 * Holds backend endpoint addresses and analytics keys, all defaulting to empty strings; only the
 * two page addresses have getters.
 */
package com.jaltalor.adconfig;

/**
 * 应用的后台地址与统计参数（来自 assets 中的默认配置）
 */
public class AnalysisConfig {
    public String configUrl = "";
    public String adActiveUrl = "";
    public String slsTokenUrl = "";
    public String adStateReportUrl = "";
    public String umengKey = "";
    public String adSourceId = "";
    public String protocolUrl = "";
    public String privacyUrl = "";

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
