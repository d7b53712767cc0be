package com.solrorel.me.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Access to the image loader that MainApplication sets up, and to its disk cache.
 */
public class ImageLoaderManager {

    /** Fades an image in the first time it is shown; later displays come from memory at once. */
    private static final ImageLoadingListener FADE_IN_FIRST = new SimpleImageLoadingListener() {
        // Grows with every distinct url and is never cleared, so each url fades in at most once
        // per process.
        private final Set<String> shown = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null view or bitmap skips the fade; add returns false for a url already shown.
            if (loadedImage != null && view != null && shown.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, 300);
            }
        }
    };

    public static ImageLoader getInstance(Context context) {
        return ImageLoader.getInstance();
    }

    public static ImageLoadingListener getImageLoaderListener() {
        return FADE_IN_FIRST;
    }

    /** The downloaded file of the image, or null while it is not on disk. */
    public static File getDiskCachedFile(String url) {
        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        // findInCache can return a path whose file no longer exists, hence the exists check.
        return file != null && file.exists() ? file : null;
    }
}
