/*
 * Game Activity; after the base setup it asks AdManager to show any ad that arrived before the
 * overlay existed.
 */
package com.jaltalor.game;

import android.os.Bundle;

import com.jaltalor.ad.AdManager;

/**
 * 游戏界面
 */
public class MainActivity extends AActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 配置可能先到：浮层就绪后再试一次展示广告
        AdManager.getInstance().showWhenReady();
    }
}
