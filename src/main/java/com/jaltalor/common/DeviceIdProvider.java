/*
 * Wraps the OAID library's asynchronous lookup in a callback with one success path and one failure
 * path.
 */
package com.jaltalor.common;

import android.content.Context;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

/**
 * 取设备的 OAID
 */
public class DeviceIdProvider {

    public interface Callback {
        void onSuccess(String id);

        void onFailure(String reason);
    }

    /**
     * The result comes later through the callback, not from this method. A null or empty id counts
     * as a failure; a null id gives the reason text "null".
     */
    public void fetch(Context context, Callback callback) {
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                if (result == null || result.isEmpty()) {
                    callback.onFailure(String.valueOf(result));
                } else {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onOAIDGetError(Exception error) {
                // String.valueOf turns a null exception into "null" instead of throwing.
                callback.onFailure(String.valueOf(error));
            }
        });
    }
}
