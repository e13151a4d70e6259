/*
 * Null-tolerant helpers for string arrays: copyArray returns an empty array for null and a shallow
 * copy otherwise, and formatArray joins the elements between fixed prefix and suffix text, with a
 * separate fixed text for null.
 */
package com.jaltalor.common;

import com.StringDecoder;

import java.util.Arrays;

public final class StringArrays {

    public static String[] copyArray(String[] a) {
        // 判断源数组是否为null,
        if(a==null)
            return new String[0];

        // 复制数组a的全部内容.
        return Arrays.copyOf(a, a.length);
    }

    public static String formatArray(String[] a) {
        String result;
        if (a == null) {
            result = StringDecoder.decode(new byte[]{}, "");
        }
        else {
            result = StringDecoder.decode(new byte[]{}, "") +
                    String.join(StringDecoder.decode(new byte[]{}, ""), a) + StringDecoder.decode(new byte[]{}, "");
        }

        return result;
    }
}
