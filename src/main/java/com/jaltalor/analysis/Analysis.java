/*
 * A single-method contract for starting an analytics SDK with a Context.
 */
package com.jaltalor.analysis;

import android.content.Context;

/**
 * 统计 SDK 的初始化
 */
public interface Analysis {
    void init(Context context);
}
