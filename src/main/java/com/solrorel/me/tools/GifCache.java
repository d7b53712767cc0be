package com.solrorel.me.tools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * GIF files kept in the image loader's disk cache, so that a GIF view can play the whole file.
 */
public class GifCache {

    /**
     * Disk only, with no memory cache: a GIF view needs the file, not a decoded bitmap.
     */
    private static final DisplayImageOptions DISK_ONLY = new DisplayImageOptions.Builder().cacheOnDisk(true).build();

    /** Downloads the file into the disk cache in the background. */
    public static void preload(String url) {
        // The listener ignores the result; getCachedFile returns null until the download ends.
        ImageLoader.getInstance().loadImage(url, DISK_ONLY, new SimpleImageLoadingListener());
    }

    /** The cached file, or null while it is not downloaded. */
    public static File getCachedFile(String url) {
        return ImageLoaderManager.getDiskCachedFile(url);
    }
}
