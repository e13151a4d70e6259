/*
 * Bundles an AnalysisConfig with an AdData, both created non-null.
 */
package com.jaltalor.adconfig;

/**
 * assets 中的默认配置
 */
public class AppConfig {
    public AnalysisConfig appData = new AnalysisConfig();
    public AdData adData = new AdData();
}
