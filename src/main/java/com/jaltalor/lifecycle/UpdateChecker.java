/*
 * Waits for the default network and tells a listener once it becomes available. init must run
 * first; without it the connectivity manager is null, isReady returns false and check fails at
 * once. Only one wait can be pending at a time. check and shutdown are synchronized on the
 * instance and share networkCallback.
 */
package com.jaltalor.lifecycle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.jaltalor.common.LogUtils;

/**
 * 等待网络可用后再请求配置
 */
public class UpdateChecker {

    public interface UpdateListener {
        void onFailure();

        void onSuccess();
    }

    private final Context context;
    private ConnectivityManager connectivity;
    private ConnectivityManager.NetworkCallback networkCallback;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void init() {
        connectivity = context.getSystemService(ConnectivityManager.class);
    }

    public boolean isReady() {
        NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Fails at once while another wait is pending instead of replacing it. The callback
     * unregisters itself before calling onSuccess, so the listener gets success at most once per
     * check.
     */
    public synchronized void check(UpdateListener listener) {
        if (connectivity == null || networkCallback != null) {
            listener.onFailure();
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                shutdown();
                listener.onSuccess();
            }
        };
        try {
            connectivity.registerDefaultNetworkCallback(networkCallback);
        } catch (RuntimeException e) {
            LogUtils.w(e);
            networkCallback = null;
            listener.onFailure();
        }
    }

    /**
     * With nothing pending it only clears the field, so repeated calls do nothing more.
     */
    public synchronized void shutdown() {
        if (connectivity != null && networkCallback != null) {
            connectivity.unregisterNetworkCallback(networkCallback);
        }
        networkCallback = null;
    }
}
