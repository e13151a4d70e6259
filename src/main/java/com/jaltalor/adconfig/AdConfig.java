/*
 * Holds a configuration from the backend: a code, a Data block of numbered integer switches and
 * parameters plus a source id, an AdData block and a ufrom string. copy builds a new config with
 * copied Data and AdData blocks, so a snapshot stays unchanged when the live config changes.
 * isDataEqual then compares the live Data field by field against such a snapshot.
 */
package com.jaltalor.adconfig;

import java.util.Objects;

/**
 * 后台下发的配置
 */
public class AdConfig {
    public int code;
    public Data data = new Data();
    public AdData adData = new AdData();
    public String ufrom = "";

    /** 配置开关与参数 */
    public static class Data {
        /** 激活上报所需的广告展示次数 */
        public int c00;
        /** 广告状态上报开关 */
        public int c01;
        /** 日志服务上报开关 */
        public int c02;
        /** 开屏开关、开屏次数 */
        public int c03;
        public int c04;
        /** 悬浮图标开关、间隔（秒） */
        public int c05;
        public int c06;
        /** 交给游戏的参数 */
        public int c07;
        /** 横幅开关、间隔（秒） */
        public int c08;
        public int c09;
        /** 全屏广告开关 */
        public int c10;
        /** 交给游戏的参数 */
        public int c11;
        /** 预加载开关 */
        public int c12;
        /** 交给游戏的参数 */
        public int c13;
        /** 插屏抽样间隔 */
        public int c14;
        /** 广告来源 id */
        public String ds = "";

        /**
         * Copies every field. A field added to Data must also go here and into isEqual, or copies
         * and comparisons will silently miss it.
         */
        public Data copy() {
            Data d = new Data();
            d.c00 = c00; d.c01 = c01; d.c02 = c02; d.c03 = c03; d.c04 = c04; d.c05 = c05; d.c06 = c06;
            d.c07 = c07; d.c08 = c08; d.c09 = c09; d.c10 = c10; d.c11 = c11; d.c12 = c12; d.c13 = c13;
            d.c14 = c14; d.ds = ds;
            return d;
        }

        public boolean isEqual(Data o) {
            // A null argument gives false. ds goes through Objects.equals, so two null ds values
            // count as equal.
            return o != null && c00 == o.c00 && c01 == o.c01 && c02 == o.c02 && c03 == o.c03
                    && c04 == o.c04 && c05 == o.c05 && c06 == o.c06 && c07 == o.c07 && c08 == o.c08
                    && c09 == o.c09 && c10 == o.c10 && c11 == o.c11 && c12 == o.c12 && c13 == o.c13
                    && c14 == o.c14 && Objects.equals(ds, o.ds);
        }
    }

    public AdConfig copy() {
        AdConfig config = new AdConfig();
        config.code = code;
        config.data = data.copy();
        config.adData = adData.copy();
        config.ufrom = ufrom;
        return config;
    }

    public boolean isDataEqual(Data other) {
        return data.isEqual(other);
    }
}
