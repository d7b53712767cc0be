/*
 * Layout inflation and screen size lookups. The no-argument size methods ask the application's
 * WindowManager for the default display. The Context versions read that context's resource
 * DisplayMetrics instead, so sizes can be had with or without a context at hand.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solrorel.me.MainApplication;

public class ViewUtils {

    public static View inflateLayout(Context context, int layoutResId, ViewGroup root,
            boolean attachToRoot) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // When attachToRoot is true and root is not null, LayoutInflater returns the root rather
        // than the inflated view.
        return inflater.inflate(layoutResId, root, attachToRoot);
    }

    public static int getScreenWidth() {
        return ((WindowManager) MainApplication.getInstance().
                getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getWidth();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight() {
        return ((WindowManager) MainApplication.getInstance().
                getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getHeight();
    }
}
