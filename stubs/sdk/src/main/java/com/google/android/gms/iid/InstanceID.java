package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' InstanceID. Push is a service that is not rebuilt: each
 * sender and scope gets one random token until the tokens are refreshed (see
 * InstanceIDListenerService), shaped like a GCM token (152 characters, which the app checks).
 */
public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope) {
        return getToken(authorizedEntity, scope, null);
    }

    /**
     * Answers at once without network, whereas Play services blocks and may throw IOException.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) {
        String key = authorizedEntity + "/" + scope;
        String token = tokens.get(key);
        if (token == null) {
            token = randomText(11) + ":APA91b" + randomText(134);
            tokens.put(key, token);
        }
        return token;
    }

    /** Drops the tokens, so the next getToken gives new ones. */
    synchronized void refresh() {
        tokens.clear();
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return text.toString();
    }
}
