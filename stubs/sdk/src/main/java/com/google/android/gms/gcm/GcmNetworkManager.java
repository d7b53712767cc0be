package com.google.android.gms.gcm;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' GcmNetworkManager: keeps the scheduled tasks by tag in
 * {@link #SCHEDULED}; no scheduler runs them here (see GcmTaskService).
 */
public class GcmNetworkManager {
    /** The scheduled tasks by tag. */
    public static final Map<String, PeriodicTask> SCHEDULED = new LinkedHashMap<>();

    private static final GcmNetworkManager INSTANCE = new GcmNetworkManager();

    public static GcmNetworkManager getInstance(Context context) {
        return INSTANCE;
    }

    public void schedule(PeriodicTask task) {
        synchronized (SCHEDULED) {
            SCHEDULED.put(task.getTag(), task);
        }
    }

    public void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        synchronized (SCHEDULED) {
            // Ignores the service, whereas Play services matches both tag and service.
            SCHEDULED.remove(tag);
        }
    }
}
