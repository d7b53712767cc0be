package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog. Invites are a service that is not rebuilt: a
 * shown invite is kept in {@link #INVITES}, without a screen. The app shows invites only through
 * the static show, which reports to no callback, as in the SDK.
 */
public class AppInviteDialog {
    /** The invites shown, oldest first. */
    public static final List<AppInviteContent> INVITES = new ArrayList<>();

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
    }

    /**
     * Always true here; the SDK checks whether the device can show the dialog.
     */
    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        synchronized (INVITES) {
            INVITES.add(content);
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }
}
