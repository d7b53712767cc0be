package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu location's LocationClient. Location is a device service that is not rebuilt:
 * once started, the client reports the place that the system property {@code baidu.location}
 * gives, as {@code latitude,longitude[,address]}, to its listeners on the main thread, and again
 * every scan span (when it is 1000 ms or more) until stopped. Without the property it reports nothing.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            String place = System.getProperty("baidu.location");
            if (!started || place == null) {
                return;
            }
            String[] parts = place.split(",", 3);
            String address = parts.length > 2 ? parts[2].trim() : null;
            BDLocation location = new BDLocation(Double.parseDouble(parts[0].trim()),
                    Double.parseDouble(parts[1].trim()), option.needAddress ? address : null,
                    option.needLocationDescribe ? address : null);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored; this stub reads the place from a system property, not from the
     * device.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
