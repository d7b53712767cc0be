/*
 * Static helpers that delete files under the app's internal and external cache directories, or
 * under any given path, and measure folder sizes. clearAllCache runs the internal and then the
 * external clear. Both go through clearDirectory, which keeps files whose names end in user.xml.
 * getCacheSizeText adds up both caches into one formatted string.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;

public class CacheUtil extends BaseUtil {
    /**
     * 清楚所有缓存 包括应用缓存和文件缓存
     */
    public static void clearAllCache(Context context) {
        clearInternalCache(context);
        clearExternalCache(context);
    }

    public static void clearInternalCache(Context context) {
        File cacheFile = context.getCacheDir();
        if (cacheFile != null) {
            clearDirectory(cacheFile.getAbsolutePath(), true);
        }
    }

    /**
     * The external cache is only touched when the storage state is MEDIA_MOUNTED.
     */
    public static void clearExternalCache(Context context) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File externalCacheFile = context.getExternalCacheDir();
            if (externalCacheFile != null) {
                clearDirectory(externalCacheFile.getAbsolutePath(), true);
            }
        }
    }

    /**
     * 清除文件夹下所有内容
     */
    public static void clearDirectory(String filepath, boolean delSelf) {
        if (filepath == null) {
            return;
        }
        File file = new File(filepath);
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null) {
                return;
            }
            for (File subFile : files) {
                if (subFile.isDirectory()) {
                    clearDirectory(subFile.getAbsolutePath(), delSelf);
                } else if (!subFile.getName().endsWith("user.xml"))//保留用户信息
                {
                    subFile.delete();
                }
            }
        }
        if (delSelf) {
            file.delete();
        }
    }

    /**
     * Removes only files at any depth and leaves the folder itself and every subfolder in place. A
     * path that is a plain file is deleted directly, and an empty path is ignored.
     */
    public static void clearContents(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    File[] childFiles = file.listFiles();
                    if (childFiles == null) {
                        return;
                    }
                    for (File childFile : childFiles) {
                        if (childFile.isDirectory()) {
                            clearContents(childFile.getAbsolutePath());
                        } else {
                            childFile.delete();
                        }
                    }
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * Deletes the folder together with all of its subfolders and files.
     */
    public static void deleteRecursive(String filepath) {
        File file = new File(filepath);
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                for (File childFile : childFiles) {
                    if (childFile.isDirectory()) {
                        deleteRecursive(childFile.getAbsolutePath());
                    } else {
                        childFile.delete();
                    }
                }
            }
            // Children are removed first, because File.delete only removes a folder once it is
            // empty.
            file.delete();
        }
    }

    /**
     * Adds up file lengths recursively. Any exception is caught, and the total reached so far is
     * returned. For example, a null file throws on listFiles and gives 0.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getCacheSizeText(Context context) throws Exception {
        long cacheSize=getFolderSize(context.getCacheDir());
        // getExternalCacheDir can be null; getFolderSize then returns 0 for it.
        long externalSize=getFolderSize(context.getExternalCacheDir());
        cacheSize=cacheSize+externalSize;
        // Formatter.formatFileSize turns the byte total into a locale-aware text with a unit.
        return Formatter.formatFileSize(context, cacheSize);
    }
}
