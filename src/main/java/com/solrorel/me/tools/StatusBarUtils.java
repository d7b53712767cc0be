/*
 * Status bar helpers whose behaviour depends on the API level. Colouring takes effect only on
 * KitKat (API 19), through a translucent status bar tinted by SystemBarTintManager. The height is
 * read from the platform's internal dimension resource by reflection, and getStatusBarHeight
 * reports it only on KitKat.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.solrorel.me.R;

import java.lang.reflect.Field;

public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeightAdjusted(context, false);
    }

    public static void applyThemeStatusBar(Activity activity) {
        // This passes the resolved colour value of the theme colour resource.
        setStatusBarColor(activity, activity.getResources().getColor(R.color.theme_color));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // On every other API level this does nothing. The translucent flag lets content extend
        // under the status bar, and the tint manager draws the given colour there; navigation bar
        // tinting is switched on as well.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintColor(color);
        }
    }

    public static int getStatusBarHeightAdjusted(Context context, boolean includeKitkatDrawer) {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // com.android.internal.R$dimen is not public, so its status_bar_height field is
                // read by reflection to get the resource id. Any failure leaves the height at 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object object = c.newInstance();
                Field field = c.getField("status_bar_height");
                String temp = field.get(object).toString();
                int resource_id = Integer.parseInt(temp);
                statusBarHeight = context.getResources().getDimensionPixelSize(resource_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Without the flag, the height only counts on KitKat
            if (!includeKitkatDrawer) {
                statusBarHeight = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) ? statusBarHeight : 0;
            }
        }

        return statusBarHeight;
    }
}
