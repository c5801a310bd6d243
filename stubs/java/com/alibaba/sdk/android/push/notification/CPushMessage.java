package com.alibaba.sdk.android.push.notification;

/**
 * Stands in for Aliyun push's CPushMessage (the Aliyun push SDK is not served):
 * a pushed message, not shown as a notification.
 */
public class CPushMessage {

    private final String title;
    private final String content;

    public CPushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
