// Stand-in for the log service client's configuration: project, endpoint, logstore and credentials.
package com.aliyun.sls.android.producer;

import android.content.Context;

public class LogProducerConfig {
    final String project;
    final String endpoint;
    final String logstore;
    volatile String accessKeyId;
    volatile String accessKeySecret;
    volatile String securityToken;

    public LogProducerConfig(Context context, String project, String endpoint, String logstore) throws LogProducerException {
        this.project = project;
        this.endpoint = endpoint;
        this.logstore = logstore;
    }

    /**
     * Ignored here, as is setDropUnauthorizedLog; the real config passes both settings on to the
     * producer.
     */
    public void setDropDelayLog(int drop) {
    }

    public void setDropUnauthorizedLog(int drop) {
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }
}
