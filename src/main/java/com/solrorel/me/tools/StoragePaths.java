/*
 * Builds the app's storage path strings once, at class load, from a root chosen by whether
 * external storage is writable. Writable external storage gives a hidden ".Vshow/" root and a
 * visible "Vshow/" one; otherwise both use the application's internal files directory, so
 * MainApplication must exist before this class is first touched. Every path is plain string
 * concatenation, and nothing here creates directories.
 */
package com.solrorel.me.tools;

import android.os.Environment;
import android.util.Log;

import com.solrorel.me.MainApplication;

public class StoragePaths {

    public static final String mvDownloadPath;

    public static final String videoDownloadPath;

    public static final String recordCachePath;

    public static final String recordFinishPath;

    public static final String picturePath;

    public static final String sampleImagePath;

    public static final String coverPath;

    public static final String stickerPath;

    public static final String decorateImagePath;

    public static final String resourcePath;

    public static final String musicPath;

    public static final String encodePath;

    public static final String draftsPath;

    public static final String moreMusicPath;

    public static final String shootMusicPath;

    public static final String shootCoverPath;

    public static final String videoResourcePath;

    public static final String shootCutPath;

    public static final String avatarPath;

    public static final String liveCoverPath;

    public static final String stringPath;

    public static final String liveSourcePath;

    public static final String liveFrameAnimPath;

    public static final String liveResPath;

    public static final String livePath;

    public static final String faceStickerPath;

    public static final String gestureStickerPath;
    
    public static final String modelPath;

    /**
     * Package-visible and set in the static block; the final paths copy its value at load, so
     * later changes do not move them.
     */
    static String rootPath = "";

    static String publicRootPath = "";

    static {

        if (CommonTools.isExternalStorageWritable()) {
            rootPath = Environment.getExternalStorageDirectory().toString() + "/.Vshow/";
            publicRootPath = Environment.getExternalStorageDirectory().toString() + "/Vshow/";
        } else {
            rootPath = MainApplication.getInstance().getFilesDir().toString();
            publicRootPath = MainApplication.getInstance().getFilesDir().toString();
        }
        Log.e("paths", "MainExternalStoragePath == " + rootPath);
        mvDownloadPath = rootPath + "/download/mv";
        videoDownloadPath = rootPath + "/download/video";

        recordCachePath = rootPath + "Record/cache/";

        recordFinishPath = rootPath + "Record/finish/";

        picturePath = rootPath + "Picture/Vshow";

        sampleImagePath = rootPath + "Picture/sample/";

        coverPath = rootPath + "Picture/Cover/";

        stickerPath = rootPath + "Picture/Sticker/";

        decorateImagePath = rootPath + "Decorate/Image/";

        resourcePath = rootPath + "resource/";

        // musicPath and the other resource paths hang off resourcePath, so changing resourcePath
        // moves all of them.
        musicPath = resourcePath + "/music/";

        encodePath = rootPath + "encode/";

        draftsPath = rootPath + "drafts/";

        moreMusicPath = resourcePath + "/moremusic/";

        shootMusicPath = resourcePath + "/shootmusic/music/";

        shootCoverPath = resourcePath + "/shootmusic/cover/";

        videoResourcePath = resourcePath + "/video/";

        shootCutPath = resourcePath + "/shootmusic/cut/";

        avatarPath = rootPath + "Picture/avatar/";

        liveCoverPath = rootPath + "Picture/liveCover/";

        stringPath = rootPath + "string/";

        liveSourcePath = resourcePath + "live/source/";
        
        liveFrameAnimPath = resourcePath + "live/frameanim/";

        // Built on liveSourcePath, so it always sits under resource/live/source/res/.
        liveResPath = liveSourcePath + "res/";

        livePath = resourcePath + "live";

        faceStickerPath = rootPath + "sticker/face/";

        gestureStickerPath = rootPath + "sticker/gesture/";
        
        modelPath = resourcePath + "model/";
    }

}
