/*
 * Builds the image loader's display options once, as static fields: one network set for covers,
 * one for avatars and one for local files, and every other public field is an alias of one of
 * these three objects. forPosition adds four cover sets, one per placeholder grey, which are built
 * on first use and kept in COVERS.
 */
package com.solrorel.me.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options of the image loader: network images (cached in memory and on disk, a grey
 * placeholder while loading) and local files (memory cache only).
 */
public class ImageOptions {

    /**
     * Must stay declared before DEFAULT_OPTIONS: static fields are set in source order, and
     * network(COVER_COLORS[0]) would otherwise read a null array.
     */
    private static final int[] COVER_COLORS = {0xFFE0E0E0, 0xFFD0D0D0, 0xFFC4C4C4, 0xFFB8B8B8};
    /**
     * Has the same length as COVER_COLORS, so slot i holds the options for colour i once
     * forPosition has built them.
     */
    private static final DisplayImageOptions[] COVERS = new DisplayImageOptions[COVER_COLORS.length];

    public static final DisplayImageOptions DEFAULT_OPTIONS = network(COVER_COLORS[0]);
    public static final DisplayImageOptions avatarOptions = network(0xFF9E9E9E);
    /**
     * Local files are cached only in memory, and considerExifParams rotates photos by their EXIF
     * orientation.
     */
    public static final DisplayImageOptions localImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(new ColorDrawable(COVER_COLORS[0])).build();

    public static final DisplayImageOptions AVATAR = avatarOptions;
    public static final DisplayImageOptions AVATAR_OPTIONS = avatarOptions;
    public static final DisplayImageOptions avatar = avatarOptions;
    public static final DisplayImageOptions defaultAvatar = avatarOptions;
    public static final DisplayImageOptions systemAvatar = avatarOptions;

    public static final DisplayImageOptions COVER = DEFAULT_OPTIONS;
    public static final DisplayImageOptions coverOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions videoCover = DEFAULT_OPTIONS;
    public static final DisplayImageOptions videoCoverOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions displayOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions banner = DEFAULT_OPTIONS;
    public static final DisplayImageOptions bigImageOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions brandOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions pictureOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions recommendOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions tagCoverOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions thumbnailOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions MUSIC_COVER_OPTIONS = DEFAULT_OPTIONS;
    public static final DisplayImageOptions musicCoverOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions MV_COVER_OPTIONS = DEFAULT_OPTIONS;
    public static final DisplayImageOptions decorateOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions decorateIconOptions = DEFAULT_OPTIONS;
    public static final DisplayImageOptions stickerOptions = DEFAULT_OPTIONS;

    public static final DisplayImageOptions localCover = localImageOptions;
    public static final DisplayImageOptions localMediaOptions = localImageOptions;
    public static final DisplayImageOptions localThumbOptions = localImageOptions;
    public static final DisplayImageOptions localThumbnail = localImageOptions;
    public static final DisplayImageOptions localVideoOptions = localImageOptions;

    /** Cover options for a grid cell: neighbouring cells get placeholders of different greys. */
    public static DisplayImageOptions forPosition(int position) {
        // Positions cycle through the four greys: position 5 gives 5 % 4 = 1, and -5 reaches the
        // same slot through Math.abs.
        int index = Math.abs(position) % COVERS.length;
        // Each slot is built on its first request and reused afterwards; forPosition(0) builds its
        // own object even though DEFAULT_OPTIONS uses the same grey.
        if (COVERS[index] == null) {
            COVERS[index] = network(COVER_COLORS[index]);
        }
        return COVERS[index];
    }

    public static DisplayImageOptions coverOptions(int position) {
        return forPosition(position);
    }

    public static DisplayImageOptions getItemOptions(int position) {
        return forPosition(position);
    }

    private static DisplayImageOptions network(int placeholderColor) {
        ColorDrawable placeholder = new ColorDrawable(placeholderColor);
        // RGB_565 uses two bytes per pixel and no alpha, half of what ARGB_8888 uses; the single
        // placeholder serves for loading, an empty URI and a failed load alike.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder).build();
    }
}
