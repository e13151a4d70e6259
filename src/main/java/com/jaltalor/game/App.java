/*
 * Subclasses Application. In onCreate it stores itself in a static field and hands itself to
 * AppUtils before AppLifecycle starts, so those later calls can find the application. SDK setup
 * waits until init is called. setData forwards a key-value pair to the game engine.
 */
package com.jaltalor.game;

import android.app.Application;
import android.content.Context;

import com.StringDecoder;
import com.jaltalor.common.AppUtils;
import com.jaltalor.lifecycle.AppLifecycle;
import com.unity3d.player.UnityPlayer;

public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppUtils and AppLifecycle run, so getInstance is non-null for them.
        // getContext throws NullPointerException if it is called before onCreate.
        instance = this;
        AppUtils.setApplication(this);
        AppLifecycle.init();
    }

    public static App getInstance() {
        return instance;
    }

    public static App getApplication() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    // 同意隐私协议后初始化各 SDK
    public void init() {
        AppLifecycle.initSdks();
    }

    // 把一对键值交给游戏引擎
    public void setData(int key, int value) {
        // The message joins the key, a decoded separator and the value, e.g. 200 and 0 as the
        // reward test expects.
        UnityPlayer.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                key + StringDecoder.decode(new byte[]{}, "") + value);
    }
}
