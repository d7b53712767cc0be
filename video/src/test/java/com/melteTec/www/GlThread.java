package com.melteTec.www;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the GL thread of a phone, which Robolectric does not run: while started, it runs
 * the events queued for each MagicView shown in the activity and draws its next frame every 20 ms.
 */
public final class GlThread extends Thread {
    private final Activity mActivity;
    private volatile boolean mRunning = true;

    private GlThread(Activity activity) {
        super("GLThread");
        mActivity = activity;
        setDaemon(true);
    }

    public static GlThread start(Activity activity) {
        GlThread thread = new GlThread(activity);
        thread.start();
        return thread;
    }

    public void finish() throws InterruptedException {
        mRunning = false;
        join();
    }

    @Override
    public void run() {
        while (mRunning) {
            List<MagicView> views = new ArrayList<>();
            try {
                find(mActivity.getWindow().getDecorView(), views);
            } catch (RuntimeException e) {
                // the tree changed while it was read: the next round reads it again
            }
            for (MagicView view : views) {
                runQueuedEvents(view);
                view.mRenderer.onDrawFrame(null);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void find(View view, List<MagicView> out) {
        if (view instanceof MagicView) {
            out.add((MagicView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @SuppressWarnings("unchecked")
    private static void runQueuedEvents(MagicView view) {
        try {
            Field thread = GLSurfaceView.class.getDeclaredField("mGLThread");
            thread.setAccessible(true);
            Object glThread = thread.get(view);
            Field queue = glThread.getClass().getDeclaredField("mEventQueue");
            queue.setAccessible(true);
            List<Runnable> events = (List<Runnable>) queue.get(glThread);
            List<Runnable> due;
            synchronized (events) {
                due = new ArrayList<>(events);
                events.clear();
            }
            due.forEach(Runnable::run);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
