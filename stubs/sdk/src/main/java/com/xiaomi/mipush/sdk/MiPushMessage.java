package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for Xiaomi push's MiPushMessage: a message's content and extra fields, and whether it
 * was shown as a notification.
 */
public class MiPushMessage implements Serializable {
    private final String content;
    private final Map<String, String> extra;
    private final boolean notified;

    public MiPushMessage(String content, Map<String, String> extra, boolean notified) {
        this.content = content;
        this.extra = extra;
        this.notified = notified;
    }

    public boolean isNotified() {
        return notified;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", extra=" + extra + "}";
    }
}
