package com.solrorel.me.tools;

import android.content.Context;

import java.io.File;

/**
 * Clears the files that recording and editing leave behind; the videos and covers of drafts stay.
 */
public class CacheCleaner {

    /** The recorded parts and the finished recording. */
    public static void clearRecordCache() {
        RecordCacheTools.clearRecordDir();
    }

    /** The frame samples and cover bitmaps made while editing. */
    public static void clearEditCache() {
        RecordCacheTools.clearPictureSampleDir();
        RecordCacheTools.clearbmpCover();
    }

    /** The cut pieces of music. */
    public static void clearMusicCache() {
        deleteFiles(StoragePaths.shootCutPath);
    }

    /** The images drawn for text and stickers. */
    public static void clearEffectCache() {
        deleteFiles(StoragePaths.stickerPath);
    }

    /** What the editor made, once it is reset. */
    public static void clean() {
        // Leaves the recording and the music pieces; clearOnExit handles the recording.
        clearEditCache();
        clearEffectCache();
    }

    /** On exit: the recording, and the encoded videos and covers that no draft keeps. */
    public static void clearOnExit(Context context) {
        clearRecordCache();
        // Videos and covers that a draft still uses are kept.
        RecordCacheTools.clearVideosAndCoversNotInDrafts(context);
    }

    private static void deleteFiles(String dir) {
        // listFiles returns null when the folder is missing. Only plain files are deleted; a
        // sub-folder that is not empty stays.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
