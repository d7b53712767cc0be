package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's ShareDialog. Sharing is a service that is not rebuilt: a shown
 * link is kept in {@link #SHARED} and counts as posted, without a screen. Shown through a dialog
 * object, its registered callback hears of the post on the main thread; the static show has no
 * callback, as in the SDK.
 */
public class ShareDialog {
    /** The links shown, oldest first. */
    public static final List<ShareLinkContent> SHARED = new ArrayList<>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareLinkContent content) {
        post(content);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        final String postId = post(content);
        final FacebookCallback<Sharer.Result> registered = callback;
        if (registered != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    registered.onSuccess(new Sharer.Result(postId));
                }
            });
        }
    }

    private static String post(ShareLinkContent content) {
        synchronized (SHARED) {
            SHARED.add(content);
            // The post id is the share count so far ("1" first), not a server id.
            return String.valueOf(SHARED.size());
        }
    }
}
