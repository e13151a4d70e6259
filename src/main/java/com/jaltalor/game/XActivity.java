/*
 * Finishes in onCreate, so the Activity beneath it is paused and then resumed.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;

/**
 * 立即结束：让游戏的 Activity 像看完广告一样暂停后恢复
 */
public class XActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
