/*
 * Turns a text configuration into a list of ad slots. parse logs the input and returns the shared
 * EMPTY instance for null. For any other input it keeps the raw text and delegates to parseInto.
 * parseInto splits the text into parts and splits each part into a name and a value when it
 * carries a separator. It keeps only names found in knownNames, built once at class load, and
 * turns each into an AdSlot through AdSlot.parse.
 */
package com.jaltalor.ad.config;

import com.StringDecoder;
import com.jaltalor.common.LogUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 广告配置
 */
public class AdConfig {

    /**
     * Whitelist of slot names filled in the static block below; a part whose name is not an exact
     * member is dropped silently.
     */
    private static final Set<String> knownNames = new HashSet<>();
    static {
        knownNames.add(StringDecoder.decode(new byte[]{}, ""));
        knownNames.add(StringDecoder.decode(new byte[]{}, ""));
        knownNames.add(StringDecoder.decode(new byte[]{}, ""));
    }

    private String rawConfig = "";
    private final List<AdSlot> entries = new LinkedList<>();

    /**
     * Returns the internal list itself, so a caller's changes are seen by this config.
     */
    public List<AdSlot> getEntries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * 解析广告配置
     * @param config 广告配置字符串
     * @return 广告配置
     */
    public static AdConfig parse(String config) {
        LogUtils.debug(StringDecoder.decode(new byte[]{}, "") + config);
        if (config == null) {
            // Every null input gets this same EMPTY object, which has an empty entries list and an
            // empty rawConfig.
            return EMPTY;
        }

        AdConfig result = new AdConfig();
        result.rawConfig = config;
        parseInto(config, result.entries);
        return result;
    }

    /**
     * 解析广告配置到列表
     * @param config 广告配置字符串
     * @param output 广告槽位列表
     */
    public static void parseInto(String config, List<AdSlot> output) {
        LogUtils.verbose(StringDecoder.decode(new byte[]{}, "") + config);
        // String.split treats the separator as a regular expression, and an empty config yields
        // one empty part.
        String[] parts = config.split(StringDecoder.decode(new byte[]{}, ""));
        for (String part : parts) {
            // Default used when the part has no separator; it is passed as is to AdSlot.parse,
            // which turns non-numeric text into priority 0.
            String value = StringDecoder.decode(new byte[]{}, "");
            if (part.contains(StringDecoder.decode(new byte[]{}, ""))) {
                // Only the first two pieces are used: kv[0] becomes the name and kv[1] the value,
                // and any later pieces are ignored.
                String[] kv = part.split(StringDecoder.decode(new byte[]{}, ""));
                value = kv[1];
                part = kv[0];
            }
            if (knownNames.contains(part)) {
                output.add(AdSlot.parse(part, value));
            }
        }
    }

    /**
     * Static fields are initialized in textual order, and this one is set before any call to parse
     * can run.
     */
    private static final AdConfig EMPTY = new AdConfig();
}
