/*
 * Keeps one text per key as a UTF-8 file in a "texts" folder under the cache directory; getCache
 * and putCache do the work, and every other read or write method forwards to one of them, so any
 * of those names reaches the same file.
 */
package com.solrorel.me.tools;

import com.solrorel.me.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A key/value store of texts (the server replies that screens show before they refresh), one file
 * per key in the app's cache folder. The other names below are the names callers use for get and
 * put.
 */
public class BaseUtil {

    /**
     * The key is hashed with toMd5, so any text, slashes included, gives a plain file name, and
     * equal keys map to the same file.
     */
    private static File file(String key) {
        return new File(new File(MainApplication.getAppContext().getCacheDir(), "texts"), KeyStoreUtils.toMd5(key));
    }

    /** The text stored under the key, or null. */
    public static String getCache(String key) {
        File file = file(key);
        // A key never written, or since cleared, reads as null rather than failing.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void putCache(String key, String value) {
        File file = file(key);
        // The folder may not exist yet on a first write.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // FileOutputStream replaces any older text; a null value is stored as empty text, so
            // it later reads back as "" and not as null.
            out.write((value == null ? "" : value).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Forgets every stored text. */
    public static void clearDiskCache() {
        // The empty key only serves to reach the shared folder through its parent; listFiles gives
        // null when that folder was never made.
        File[] files = file("").getParentFile().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static String readCache(String key) {
        return getCache(key);
    }

    public static String get(String key) {
        return getCache(key);
    }

    public static String read(String key) {
        return getCache(key);
    }

    public static String getString(String key) {
        return getCache(key);
    }

    public static void writeCache(String key, String value) {
        putCache(key, value);
    }

    public static void put(String key, String value) {
        putCache(key, value);
    }

    public static void write(String key, String value) {
        putCache(key, value);
    }

    public static void putString(String key, String value) {
        putCache(key, value);
    }

    public static void saveCache(String key, String value) {
        putCache(key, value);
    }

    public static void setCache(String key, String value) {
        putCache(key, value);
    }
}
