package com.solrorel.me.tools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The adapters' names for the image loader's display options, which ImageOptions defines.
 */
public class ImageLoaderCfg {

    public static final DisplayImageOptions default_options = ImageOptions.DEFAULT_OPTIONS;
    public static final DisplayImageOptions default_options_avatar = ImageOptions.avatarOptions;
    /**
     * The small avatar uses the same options as the full avatar.
     */
    public static final DisplayImageOptions default_options_avatar_small = ImageOptions.avatarOptions;
    public static final DisplayImageOptions default_options_videoCover = ImageOptions.videoCover;
    public static final DisplayImageOptions default_more_music_cover = ImageOptions.musicCoverOptions;

    /** Cover options of a grid cell: neighbouring cells get different placeholders. */
    public static DisplayImageOptions getVideoCover(int position) {
        // Four placeholder greys repeat by position, so cell 5 looks like cell 1.
        return ImageOptions.forPosition(position);
    }

    public static DisplayImageOptions getVideoCoverRect(int position) {
        return ImageOptions.forPosition(position);
    }
}
