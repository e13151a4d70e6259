// Stand-in for the log service client's send-result callback.
package com.aliyun.sls.android.producer;

@FunctionalInterface
public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
