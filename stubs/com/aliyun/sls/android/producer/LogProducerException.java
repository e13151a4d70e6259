// Stand-in for the log service client's exception.
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
}
