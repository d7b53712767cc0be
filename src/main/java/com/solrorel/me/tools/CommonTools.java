/*
 * Static helpers used across the app: device and app identity (ids, model, brand, MAC, versions,
 * IP, operator), locale selection and region codes, soft keyboard control, analytics events
 * through the application's default tracker, count and date formatting, bitmap blur and video
 * frame capture, view animations, file copying and two server calls routed through ApiClient. Many
 * device lookups go through MainApplication.getAppContext() and fall back to an empty string, zero
 * or null instead of throwing. The locale code keeps two values in step: the live Resources
 * configuration, which getLanguage and the region-code methods read, and the language stored in
 * AppSettings, which isEnglishOrIndonesian reads.
 */
package com.solrorel.me.tools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import androidx.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrorel.me.MainApplication;
import com.solrorel.me.http.HttpResponseListener;
import com.solrorel.me.http.HttpUrl;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.recorder.RecordCameraTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CommonTools {

    // 检查字符串是否是空或null
    public static boolean isNullOrEmpty(@Nullable CharSequence str) {
        // The literal text "null" also counts as empty. String.equals matches only another String,
        // so a String "null" is caught here but a StringBuilder holding "null" is not.
        if (null == str || str.length() == 0 || "null".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the id from the telephony device id, or from a fresh random UUID when there is none.
     * Model, brand and MAC address are appended and the whole string goes through
     * KeyStoreUtils.toMd5. With a device id the input is the same on each call; with the UUID
     * fallback each call starts from a new UUID, so each call gives a different result.
     */
    public static String getDeviceUniqueId() {
        String uniqueId = getDeviceId();
        if (TextUtils.isEmpty(uniqueId)) {
            //降级兼容
            try {
                uniqueId = UUID.randomUUID().toString();
            } catch (Exception e) {
            }
        }
        // None of the appended parts is null, since getModel, getBrand and getMacAddress return ""
        // instead. For example, id "35" with model "A1", brand "Foo" and no MAC gives "35A1Foo"
        // before hashing.
        uniqueId = uniqueId + getModel() + getBrand() + getMacAddress();
        uniqueId = KeyStoreUtils.toMd5(uniqueId);

        return uniqueId;
    }

    /**
     * Strips spaces from the telephony device id. A null or empty id yields "", and so does any
     * exception from the lookup, such as a missing phone-state permission or a null
     * TelephonyManager.
     */
    public static String getDeviceId() {
        String device_id = "";

        try {
            TelephonyManager tm =
                    (TelephonyManager) MainApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            device_id = tm.getDeviceId();

            //字符串过滤特殊字符
            if (device_id != null && device_id.length() > 0) {
                device_id = device_id.replace(" ", "");
            } else {
                device_id = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            device_id = "";
        }

        return device_id;
    }

    /**
     * Returns the MAC reported by the current Wi-Fi connection info. It returns "" when there is
     * no connection info or when the address is null or empty.
     */
    public static String getMacAddress() {
        String macAddress = "";
        WifiInfo wifiInfo =
                ((WifiManager) MainApplication.getAppContext()
                        .getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

        if (wifiInfo != null) {
            macAddress = wifiInfo.getMacAddress();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "";
            }
        }

        return macAddress;
    }

    /**
     * Looks up this app's own PackageInfo and returns "" when the package name is not found.
     * getAppVersionCode below does the same lookup but catches every Exception and returns 0.
     */
    public static String getAppVersionName() {
        String appVersionName = "";
        try {
            PackageInfo info =
                    MainApplication.getAppContext()
                            .getPackageManager()
                            .getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
            appVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersionName = "";
        }
        return appVersionName;
    }

    public static int getAppVersionCode() {
        int appVersionCode = 0;
        try {
            PackageInfo info =
                    MainApplication.getAppContext()
                            .getPackageManager()
                            .getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
            appVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionCode;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // 1: Indonesian, 2: Vietnamese, 3: Thai, 4: English
    private static void switchLocale(int language) {
        // Sets the language both in the shared Resources configuration and in AppSettings. The
        // Configuration object from getConfiguration is changed in place and then pushed with
        // updateConfiguration. A code outside 1 to 4 leaves both unchanged but still calls
        // updateConfiguration.
        AppSettings appSettings = AppSettings.getInstance();
        Resources resources = MainApplication.getAppContext().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (language) {
            case 1:
                config.locale = new Locale("in");
                appSettings.setLanguage("in");
                break;
            case 2:
                config.locale = new Locale("vi");
                appSettings.setLanguage("vi");
                break;
            case 3:
                config.locale = new Locale("th");
                appSettings.setLanguage("th");
                break;
            case 4:
                config.locale = Locale.ENGLISH;
                appSettings.setLanguage("en");
                break;
            default:
                break;
        }
        resources.updateConfiguration(config, dm);
    }

    /**
     * this method change language according to region.
     */
    public static boolean applyLanguageForRegion(String region) {
        // Chooses the locale from the current resource language first and the region second, and
        // always returns true. If Indonesian, Thai or Vietnamese is already in effect, it is kept
        // and re-applied through switchLocale. Otherwise a region containing "Thailand" or
        // "Vietnam" selects that language, and anything else, including a null or empty region,
        // selects English. For example, a French device with region "Vietnam" switches to vi,
        // while a device already in Indonesian with the same region stays in.
        String currentLanguage =
                MainApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();
        System.out.println("----------------------" + region + currentLanguage);

        // The gift flag is only ever turned on here, on an exact region match, whatever language
        // is chosen below.
        if ("Indonesia".equals(region)) {
            AppSettings.getInstance().setGiftFunction(true);
        }

        if ("in".equals(currentLanguage) || "th".equals(currentLanguage) || "vi".equals(currentLanguage)) {
            if ("in".equals(currentLanguage)) {
                switchLocale(1);
            } else if ("th".equals(currentLanguage)) {
                switchLocale(3);
            } else if ("vi".equals(currentLanguage)) {
                switchLocale(2);
            }
        } else {
            // This starting value matches neither check below, so a region that contains neither
            // Thailand nor Vietnam ends in English.
            String language = "vshow";
            if (!TextUtils.isEmpty(region)) {
                if (region.contains("Thailand")) {
                    language = "th";
                } else if (region.contains("Vietnam")) {
                    language = "vi";
                }
                if ("vi".equals(language)) {
                    switchLocale(2);
                } else if ("th".equals(language)) {
                    switchLocale(3);
                } else {
                    switchLocale(4);
                }
            } else {
                switchLocale(4);
                System.out.println("--------------------------------");
            }
        }
        return true;
    }

    public static boolean isNativeSupported() {
        // An SDK above JELLY_BEAN_MR2 means API 19 or later, and the CPU ABI must also not contain
        // x86.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && !isX86Cpu();
    }

    public static boolean isX86Cpu() {
        // This is a substring match, so both x86 and x86_64 ABIs count.
        String abi = getSystemProperty("ro.product.cpu.abi", "arm");
        boolean isX86 = abi.contains("x86");
        return isX86;
    }

    /**
     * Reads a system property by calling the hidden android.os.SystemProperties.get through
     * reflection, because that class is not public API. If reflection fails, the caller's default
     * is kept and the error is logged. The resulting value is logged in either case.
     */
    private static String getSystemProperty(String propName, String defValue) {
        String value = defValue;
        Class spClz;
        try {
            spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);
            value = (String) method.invoke(spClz, propName, "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("XXXX", "key = " + propName + ", error = " + e.getMessage());
        }
        Logger.log("XXXX", propName + " = " + value);
        return value;
    }

    /**
     * 获取设代商牌
     */
    public static String getBrand() {
        String brand = Build.BRAND;
        if (brand == null || brand.length() <= 0) {
            brand = "";
        }

        return brand;
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "";
        }

        return model;
    }

    public static String getDeviceName() {
        return getBrand() + getModel();
    }

    /** The device's first non-loopback IPv4 address, or null. */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the platform lists them, and
            // the first non-loopback IPv4 address wins, so an IPv6 address is never returned. Any
            // exception while listing yields null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取运营商
     */
    public static String getNetworkOperatorName() {
        // "NO_SERVER" is returned only when no TelephonyManager is available. Otherwise the
        // operator name is returned as the system gives it.
        String down_up_operator = "NO_SERVER";
        TelephonyManager tm = (TelephonyManager)
                MainApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            down_up_operator = tm.getNetworkOperatorName();
        }
        return down_up_operator;
    }

    public static String getLanguage() {
        return MainApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Maps the resource language to a promo region: vi gives vn, th gives th, and every other
     * language, English included, gives id. getRegionCode below differs: it maps only in to id and
     * sends every other language to en.
     */
    public static String getPromoRegionCode() {
        String currentLanguage = CommonTools.getLanguage();

        if ("vi".equals(currentLanguage)) {
            return "vn";
        } else if ("th".equals(currentLanguage)) {
            return "th";
        } else {
            return "id";
        }
    }

    public static String getRegionCode() {
        String currentLanguage = CommonTools.getLanguage();
        String region;
        if ("vi".equals(currentLanguage)) {
            region = "vn";
        } else if ("in".equals(currentLanguage)) {
            region = "id";
        } else if ("th".equals(currentLanguage)) {
            region = "th";
        } else {
            region = "en";
        }
        return region;
    }

    /**
     * Reports whether an active network exists.
     */
    public static boolean isNetworkConnected() {
        if (NetworkUtils.getActiveNetworkInfo() != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isGooglePlayInstalled() {
        return isPackageInstalled(MainApplication.getAppContext(), "com.android.vending");
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * what becomes false. An empty name gives false without any lookup.
     */
    private static boolean isPackageInstalled(Context context, String packagename) {
        boolean installed = false;
        if (!TextUtils.isEmpty(packagename)) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(packagename, 0);
                if (info != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                installed = false;
            }
        }
        return installed;
    }

    /**
     * When the store app is installed, the intent is pinned to its browser activity with
     * FLAG_ACTIVITY_NEW_TASK. Otherwise the same store page is opened with a plain ACTION_VIEW for
     * whatever app can handle it. Any exception, such as no activity to resolve the intent, is
     * printed and swallowed.
     */
    public static void openAppStorePage(Context context) {
        try {
            if (isPackageInstalled(context, "com.android.vending")) {
                Intent intent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.solrorel.me"));
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.solrorel.me")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean hasUserId() {
        // AppSettings must hold a user object here; only that user's id is checked for being
        // non-empty.
        return !TextUtils.isEmpty(AppSettings.getInstance().getUser().getUser_id());
    }

    /**
     * Hides the keyboard using the view's application window token, and only when the input method
     * reports that it is active. A null view does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) view.getContext()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            // The input method shows only for a focused view, so focus is requested first.
            // SHOW_IMPLICIT marks the request as not made directly by the user, and focus is
            // requested once more afterwards.
            if (!view.hasFocus()) {
                view.requestFocus();
            }

            InputMethodManager imm =
                    (InputMethodManager) view.getContext()
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

            view.requestFocus();
        }
    }

    public static String generateRandomId() {
        // Returns a random UUID string followed directly by the current epoch milliseconds, with
        // no separator.
        return UUID.randomUUID().toString() + String.valueOf(System.currentTimeMillis());
    }

    /**
     * Sets the screen name on the application's shared default tracker and then sends a
     * screen-view hit. The name stays set on that tracker for later hits.
     */
    public static void sendScreenView(Activity activity, String screenName) {
        Tracker tracker =
                MainApplication.getInstance().getDefaultTracker();

        tracker.setScreenName(screenName);

        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(String category, String operation) {

        // An empty or null category or action is logged and replaced by a fixed fallback text, so
        // the hit is still sent. Every event carries the value 1.
        if (TextUtils.isEmpty(category)) {
            Logger.log("tracker error", "category  is null");
            category = "其余事件";
        }
        if (TextUtils.isEmpty(operation)) {
            Logger.log("tracker error", " operation is null");
            operation = "其余操作";
        }

        MainApplication.getInstance()
                .getDefaultTracker()
                .send(new HitBuilders.EventBuilder().setCategory(category)
                        .setAction(operation)
                        .setValue(1)
                        .build());
    }

    public static void trackEvent(String category, String operation, String label) {
        trackEventWithLabel(category, operation, label);
    }

    public static void trackEventWithLabel(String category, String operation, String label) {

        if (TextUtils.isEmpty(category)) {
            Logger.log("tracker error", "category  is null");
            category = "其余事件";
        }
        if (TextUtils.isEmpty(operation)) {
            Logger.log("tracker error", " operation is null");
            operation = "其余操作";
        }

        // Only a null label selects the unlabelled event; an empty label is still sent as a label.
        // The fallback call repeats the empty checks, which now always pass.
        if (label == null) {
            trackEvent(category, operation);
        } else {
            MainApplication.getInstance()
                    .getDefaultTracker()
                    .send(new HitBuilders.EventBuilder().setCategory(category)
                            .setAction(operation)
                            .setLabel(label)
                            .setValue(1)
                            .build());
        }
    }

    /**
     * 切换软键盘的显示状态
     */
    public static boolean toggleKeyboard(Context context, View view) {
        // Returns true only when hideSoftInputFromWindow reports that it acted, and in that case
        // showSoftInput is then called for the same view. A null context, view or
        // InputMethodManager returns false and does nothing.
        boolean toggled = false;
        if (null == context || null == view) {
            return toggled;
        }
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null == imm) {
            return false;
        }
        if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            imm.showSoftInput(view, 0);
            toggled = true;
        }
        return toggled;
    }

    /**
     * 转化数量的显示方式
     *
     * @param count 数量
     */
    public static String formatCompactCount(String count) {
        // Abbreviates a digit string by its length alone, truncating to one decimal rather than
        // rounding. Six digits give K, so "123456" becomes "123.4K". Seven to nine digits give M:
        // "1234567" becomes "1.2M", "12345678" becomes "12.3M" and "123456789" becomes "123.4M".
        // Ten digits give B, so "1234567890" becomes "1.2B". Any other length is returned
        // unchanged, null becomes "", and the characters are never checked to be digits.
        if (count == null) {
            count = "";
        } else {
            StringBuilder builder = new StringBuilder();
            if (count.length() == 6) {
                String begin = count.substring(0, 3);
                String back = count.substring(3, 4);
                builder.append(begin.toString()).append(".").append(back.toString()).append("K");
                count = builder.toString();
            } else if (count.length() == 7) {
                String begin = count.substring(0, 1);
                String back = count.substring(1, 2);
                builder.append(begin.toString()).append(".").append(back.toString()).append("M");
                count = builder.toString();
            } else if (count.length() == 8) {
                String begin = count.substring(0, 2);
                String back = count.substring(2, 3);
                builder.append(begin.toString()).append(".").append(back.toString()).append("M");
                count = builder.toString();
            } else if (count.length() == 9) {
                String begin = count.substring(0, 3);
                String back = count.substring(3, 4);
                builder.append(begin.toString()).append(".").append(back.toString()).append("M");
                count = builder.toString();
            } else if (count.length() == 10) {
                String begin = count.substring(0, 1);
                String back = count.substring(1, 2);
                builder.append(begin.toString()).append(".").append(back.toString()).append("B");
                count = builder.toString();
            }
        }
        return count;
    }

    /**
     * 复制bitmap
     */
    private static Bitmap copyBitmap(Bitmap src) {
        // Copies through an int pixel array into a new ARGB_8888 bitmap, so any source config
        // comes out as ARGB_8888. Both the array and the copy are full size: 1080 by 1920 means
        // 2,073,600 ints (about 8 MB) plus a bitmap of the same size. Running out of memory
        // returns null.
        Bitmap bmp2 = null;
        try {
            int[] allpixels = new int[src.getWidth() * src.getHeight()];
            src.getPixels(allpixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
            bmp2 = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            bmp2.setPixels(allpixels, 0, bmp2.getWidth(), 0, 0, bmp2.getWidth(), bmp2.getHeight());
        } catch (OutOfMemoryError e) {
        }
        return bmp2;
    }

    /**
     * 根据图像做模糊效果
     */
    public static Bitmap blurBitmap(Context context, Bitmap image) {
        // Below API 17 the input is returned unchanged. Otherwise the image is copied, shrunk to
        // 40 percent (1000 by 500 becomes 400 by 200) and blurred with RenderScript's intrinsic
        // blur at radius 10, so the result is smaller than the input. A failed copy or an
        // OutOfMemoryError returns null.
        Bitmap outputBitmap = image;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Bitmap copyBitmap = copyBitmap(image);
                if (copyBitmap == null) {
                    outputBitmap = null;
                } else {
                    //模糊图片的时候需要缩小图片面积
                    Bitmap smallBitmap = Bitmap.createScaledBitmap(copyBitmap,
                            Math.round(copyBitmap.getWidth() * 0.4F),
                            Math.round(copyBitmap.getHeight() * 0.4F), false);
                    outputBitmap = Bitmap.createBitmap(smallBitmap);
                    // Instantiate a new Renderscript
                    RenderScript rs = RenderScript.create(context);

                    // Create an Intrinsic Blur Script using the Renderscript
                    ScriptIntrinsicBlur blurScript =
                            ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                    // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
                    Allocation allIn = Allocation.createFromBitmap(rs, smallBitmap);
                    Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);

                    // Set the radius of the blur
                    blurScript.setRadius(10.f);

                    // Perform the Renderscript
                    blurScript.setInput(allIn);
                    blurScript.forEach(allOut);

                    // Copy the final bitmap created by the out Allocation to the outBitmap
                    allOut.copyTo(outputBitmap);

                    return outputBitmap;
                }
            }
        } catch (OutOfMemoryError e) {
            outputBitmap = null;
        }
        return outputBitmap;
    }

    /**
     * A quick blur without RenderScript: the image is shrunk by 2 * radius and scaled back up
     * with filtering.
     */
    public static Bitmap blurBitmap(Bitmap image, int radius) {
        // radius must be positive, since zero divides by zero. Each side is divided by 2 * radius
        // but kept at least 1 pixel; radius 5 turns 1000 by 600 into 100 by 60. The filtered
        // upscale back to the original size then smooths the lost detail into a blur.
        Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / (2 * radius)),
                Math.max(1, image.getHeight() / (2 * radius)), true);
        return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
    }

    /**
     * The first frame of the video at the URL or path, or null when it cannot be read.
     */
    public static Bitmap getCurrentVideoBitmap(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any URL starting with http, https included, is read over the network with no extra
            // headers. Anything else is parsed as a Uri and only its path is used, so both file
            // URIs and plain paths work. A null or unreadable source ends in a RuntimeException
            // and so returns null, and the retriever is released in every case.
            if (uri.startsWith("http")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(Uri.parse(uri).getPath());
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the server that the video was shared.
     */
    public static void notificationService(String videoId, HttpResponseListener listener) {
        ApiClient.reportShare(videoId, toCallback(listener));
    }

    /**
     * Posts a text and a link to a social network through the server (type "path"); the reply is
     * the server's envelope, status 100 when that network's login is needed.
     */
    public static void shareWithsociety(String type, String comment, String url, HttpResponseListener listener) {
        // The three values are put into the map as given, nulls included, and sent to
        // HttpUrl.authShareUrl through ApiClient.get.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("comment", comment);
        params.put("url", url);
        ApiClient.get(HttpUrl.authShareUrl, params, toCallback(listener));
    }

    /**
     * Bridges ApiClient's callback to the app's HttpResponseListener. Successes pass straight
     * through. Failures pass the status and the error's message, with null as the listener's third
     * argument.
     */
    private static ResponseCallback toCallback(final HttpResponseListener listener) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                listener.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                listener.onFail(statusCode, error.getMessage(), null);
            }
        };
    }

    /**
     * 当前语言是印尼语或者英文
     */
    public static boolean isEnglishOrIndonesian() {
        // Reads the language that switchLocale stored in AppSettings, not the live resource locale
        // that getLanguage returns.
        AppSettings appSettings = AppSettings.getInstance();
        String currentLanguage = appSettings.getLanguage();
        if ("in".equals(currentLanguage) || "en".equals(currentLanguage)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null gives "". With abbreviation on, 7 to 9 digits are shown in millions and 10 or more in
     * billions, with at most one decimal; "2500000" gives "2.5 million views". Otherwise the full
     * number is shown with the default locale's grouping separators; "1234" gives "1,234 views" in
     * an English locale. Length is the only test, and a non-numeric string throws
     * NumberFormatException from Float.valueOf.
     */
    public static String formatViewCount(String count, boolean abbreviation) {
        if (count == null) {
            return "";
        } else if (count.length() >= 7 && abbreviation) {
            if (count.length() < 10) {
                return new DecimalFormat(".#").format(Float.valueOf(count) / 1E6F) + " million views";
            } else {
                return new DecimalFormat(".#").format(Float.valueOf(count) / 1E9F) + " billion views";
            }
        } else {
            return new DecimalFormat("#,###").format(Float.valueOf(count)) + " views";
        }
    }

    public static String formatViewCount(String count) {
        return formatViewCount(count, false);
    }

    /**
     * 脉冲效果
     */
    public static void pulseAndHide(final View view) {
        // Shows the view, then over 200 ms fades it from half to full opacity while doubling its
        // size. When that ends, it shrinks back over 200 ms while fading to 0.8 over 500 ms. Only
        // the end of the fade makes the view invisible, about 700 ms after the start. A null view
        // does nothing.
        if (view != null) {
            view.setVisibility(View.VISIBLE);

            //脉冲效果
            ObjectAnimator oaDismiss = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f),
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 2f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 2f)).setDuration(200);
            oaDismiss.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator objectAnimator =
                            ObjectAnimator.ofFloat(view, "scaleY", 2.0f, 1.0f).setDuration(200);
                    objectAnimator.start();
                    ObjectAnimator objectAnimator2 =
                            ObjectAnimator.ofFloat(view, "scaleX", 2.0f, 1.0f).setDuration(200);
                    objectAnimator2.start();
                    ObjectAnimator objectAnimator3 =
                            ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.8f).setDuration(500);
                    objectAnimator3.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    objectAnimator3.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            oaDismiss.start();
        }
    }

    public static void slideOutAndHide(final View view, final float distance) {
        // Slides the view sideways by distance over 300 ms and then hides it with GONE.
        ObjectAnimator xToOuterSide = ObjectAnimator.ofFloat(view, "translationX",
                0f,
                distance)
                .setDuration(300);
        xToOuterSide.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // Resetting translationX to 0 with a zero-length animator after hiding puts the
                // view back in place, so it reappears unshifted when made visible again.
                ObjectAnimator position = ObjectAnimator.ofFloat(view, "translationX",
                        distance,
                        0f)
                        .setDuration(0);
                position.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        xToOuterSide.start();
    }

    /**
     * Returns 0 when videoDuration is 1 or less. Otherwise count is videoFileLength * 3000 /
     * videoDuration, computed in float so the int product cannot overflow. Values of at least 1
     * are truncated to a whole number, and smaller ones are rounded to one decimal. For example,
     * length 2 over 4000 gives 1.5, returned as 1, and length 1 over 7000 gives about 0.43,
     * returned as 0.4.
     */
    public static float calculateBufferCount(int videoFileLength, int videoDuration) {
        if (videoDuration - 1 <= 0) {
            //don't need buffer video
            return 0;
        } else {
            float count =
                    videoFileLength * 3.0F * 1000.0F / videoDuration * 1.0F;
            if (count >= 1) {
                Logger.log("videoLayout", "bufferCount:" + (int) (count));
                return (int) (count);
            } else {
                Logger.log("videoLayout",
                        "bufferCount:" + (count) + "##" + Math.round((count) * 10) / (float) 10);
                return Math.round((count) * 10) / (float) 10;
            }
        }
    }

    // Copies the file into DCIM/Camera
    public static boolean copyFileToGallery(File source, boolean refresh, Context context) {
        // Copies the file into the shared DCIM/Camera folder under its own name, creating the
        // folder if needed and overwriting any file of the same name. Returns true only when the
        // channel copy and both closes succeed. Only in that case, and only when refresh is set,
        // is the gallery refreshed through RecordCameraTools.
        String galleryPath =
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + "/Camera/";
        File galleryCamera = new File(galleryPath + source.getName());
        if (!new File(galleryPath).exists()) {
            new File(galleryPath).mkdirs();
        }

        File dest = galleryCamera;

        Logger.log("VideoEditNewActivity",
                "copyFileToGalleryRefresh souce " + source.getAbsolutePath());
        Logger.log("VideoEditNewActivity", "copyFileToGalleryRefresh  dest " + dest.getAbsolutePath());
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        boolean success = false;

        try {
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                inChannel.close();
                outChannel.close();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            if (success && refresh) {
                RecordCameraTools.refreshGallery(galleryCamera, context);
            }
        }

        return success;
    }

    /**
     * Tests write access by creating 1.txt in the external storage root, and leaves the file in
     * place. A file already there also counts, because exists is checked instead of
     * createNewFile's result. An IOException returns false.
     */
    public static boolean canWriteExternalStorage() {
        Logger.log("VideoEditNewActivity", "checkStoragePermission");

        File testFile = new File(Environment.getExternalStorageDirectory().toString() + "/1.txt");
        try {
            testFile.createNewFile();
            if (testFile.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the name of the first account of type com.google, or null when there is none.
     */
    public static String getGoogleAccountName(Context context) {
        Account account = null;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType("com.google");
        if (accounts.length > 0) {
            account = accounts[0];
        }

        if (account != null) {
            return account.name;
        } else {
            return null;
        }
    }

    public static String getPhoneNumber(Context context) {
        // Returns the line number exactly as TelephonyManager reports it; exceptions from the
        // lookup reach the caller.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    public final static boolean isValidEmail(CharSequence target) {
        // Null or empty input is false; otherwise the whole text must match the platform's email
        // pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public final static boolean isValidPhone(CharSequence target) {
        // Same as isValidEmail, but with the platform's phone pattern.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.PHONE.matcher(target).matches();
        }
    }

    /**
     * 判断奇迹第一个时间戳是否为当前天(精确到天)
     */
    public static boolean isSameDayAsToday(long time) {
        // Compares calendar dates formatted as yyyy-MM-dd in the default time zone, so 23:30 and
        // 00:10 the next day count as different days though only 40 minutes apart. Formatting the
        // raw long works because DateFormat.format accepts a Number as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long currentTime = System.currentTimeMillis();
        return sdf.format(new Date(time)).equals(sdf.format(currentTime));
    }

    public static boolean isSameDay(long firstTime, long otherTime) {
        // Uses the same date-string comparison for two given timestamps.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(firstTime)).equals(sdf.format(otherTime));
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and returns its bytes. Any IOException, such
     * as a missing file, returns null.
     */
    public static byte[] readFileBytes(Context context, String filePath) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] data = new byte[1024];
        int n;
        try {
            InputStream inputStream = new FileInputStream(new File(filePath));
            while ((n = inputStream.read(data)) != -1) {
                bos.write(data, 0, n);
            }
            bos.close();
            inputStream.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
