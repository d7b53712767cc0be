package com.solrorel.me;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solrorel.me.global.GCMHeartbeatAlarm;
import com.solrorel.me.network.cache.ProxyCacheServer;
import com.solrorel.me.service.PushService;
import com.solrorel.me.tools.CacheUtil;
import com.solrorel.me.tools.CrashIntentHelper;
import com.solrorel.me.tools.ImageOptions;
import com.solrorel.me.ui.activity.CustomCrashActivity;

/**
 * The application: the shared context and main-thread handler, and the set-up that nothing else
 * starts (the crash screen, the image loader, the push heartbeat and the push job).
 */
public class MainApplication extends Application {

    /** Key/value cache of server replies (the same store as CacheUtil's). */
    public static final CacheUtil cache = new CacheUtil();
    /**
     * An alias of cache, not a second store, so a change through either name shows in both.
     */
    public static final CacheUtil dataCache = cache;

    /**
     * Null until onCreate runs. getInstance and getAppContext return null before then.
     */
    private static MainApplication instance;
    private static Handler handler;
    /** The job of PushService. */
    private static final int PUSH_JOB_ID = -101;
    private Tracker tracker;
    private static ProxyCacheServer proxy;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    /** The default typeface in the given style (Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC). */
    public static Typeface getTypeface(int style) {
        // Returns the platform's shared typeface for the style, so nothing is created per call.
        return Typeface.defaultFromStyle(style);
    }

    /** The video cache proxy that the players play through. */
    public static synchronized ProxyCacheServer getProxy(Context context) {
        // Created lazily and at most once per process, since the method is synchronized. The
        // application context keeps no activity alive.
        if (proxy == null) {
            proxy = new ProxyCacheServer(context.getApplicationContext());
        }
        return proxy;
    }

    public synchronized Tracker getDefaultTracker() {
        // One tracker per application, created on first use under the instance lock.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the set-up below and anything it starts can already use getAppContext and
        // getHandler.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        CrashIntentHelper.install(this, CustomCrashActivity.class);
        // The image loader must be initialised before any image is displayed, and only once per
        // process.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ImageOptions.DEFAULT_OPTIONS).build());
        new GCMHeartbeatAlarm().start(this);
        // Every 15 minutes (as PushTaskService does before Lollipop) while a network is there.
        getSystemService(JobScheduler.class).schedule(new JobInfo.Builder(PUSH_JOB_ID,
                new ComponentName(this, PushService.class)).setPeriodic(15 * 60 * 1000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
    }
}
