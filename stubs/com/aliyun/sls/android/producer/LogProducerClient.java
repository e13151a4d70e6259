// Stand-in for the log service client: keeps each log in a local store when credentials are set.
package com.aliyun.sls.android.producer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LogProducerClient {
    private static final int RESULT_OK = 0;
    private static final int RESULT_UNAUTHORIZED = 6;

    /** The stand-in's store: every log accepted by addLog. */
    public static final List<Log> storedLogs = Collections.synchronizedList(new ArrayList<>());

    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        this.config = config;
        this.callback = callback;
    }

    /**
     * Calls back at once on the caller's thread and sends nothing, unlike the real client, which
     * sends in batches later.
     */
    public void addLog(Log log) {
        String keyId = config.accessKeyId;
        int bytes = log.getContent().toString().length();
        if (keyId == null || keyId.isEmpty()) {
            if (callback != null) {
                callback.onCall(RESULT_UNAUTHORIZED, null, "unauthorized: no access key id", bytes, 0);
            }
            return;
        }
        storedLogs.add(log);
        if (callback != null) {
            callback.onCall(RESULT_OK, UUID.randomUUID().toString(), null, bytes, bytes);
        }
    }
}
