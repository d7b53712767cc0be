/*
 * Loads cover art for a song or album from the platform media store, and falls back to a bundled
 * default image when asked to. getArtwork picks the source from which ids are non-negative: it
 * tries the album-art stream first and then a file-descriptor read through getArtworkFromFile,
 * while getDefaultArtwork supplies the placeholder. A negative id means the id is not known.
 */
package com.solrorel.me.tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.solrorel.me.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MusicUtils {

    private static final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    /**
     * One options object shared by every album-stream decode, created with default settings.
     */
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
    /**
     * Holds the last bitmap that getArtworkFromFile managed to decode.
     */
    private static Bitmap mCachedBit = null;

    /**
     * @param context      上下文
     * @param songid       识别音乐标示
     * @param albumid      icon id
     * @param defaultartwork 取不到封面时是否返回默认封面
     */
    public static Bitmap getArtwork(Context context, long songid, long albumid,
                                    boolean defaultartwork) {
        InputStream in = null;

        Bitmap bm = null;

        if (albumid < 0) {
            if (songid < 0) {
                if (defaultartwork) {
                    bm = getDefaultArtwork(context);
                }
                return bm;
            }

            bm = getArtworkFromFile(context, songid, -1);
            if (bm != null) {
                return bm;
            }
            if (defaultartwork) {
                bm = getDefaultArtwork(context);
            }
            return bm;

        }
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
        if (uri != null) {
            try {
                in = res.openInputStream(uri);
                // Whatever decodeStream returns, null included, is returned directly; the
                // fallbacks below run only when opening the stream throws FileNotFoundException.
                return BitmapFactory.decodeStream(in, null, sBitmapOptions);
            } catch (FileNotFoundException ex) {
                bm = getArtworkFromFile(context, songid, albumid);
                if (bm != null) {
                    Bitmap bm2;
                    // A bitmap without a known config is copied into RGB_565 form; if that copy
                    // fails, the default image is used when allowed.
                    if (bm.getConfig() == null) {
                        bm2 = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm2 == null && defaultartwork) {
                            bm2 = getDefaultArtwork(context);
                        }
                    } else {
                        bm2 = bm;
                    }
                    return bm2;
                }
                if (defaultartwork) {
                    bm = getDefaultArtwork(context);
                }
            } finally {
                // Runs on every exit from the try, including the early returns, so the stream
                // opened above is always closed.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        return bm;
    }

    /**
     *
     * @param context  上下文
     * @param songid  音乐id
     * @param albumid  专辑图标id
     * @return 转化之后的bitmap
     */
    private static Bitmap getArtworkFromFile(Context context, long songid,
                                             long albumid) {
        Bitmap bm = null;

        // getArtwork only reaches this method with at least one non-negative id, so the guard
        // never triggers from there.
        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException(
                    "Must specify an album or a song id");
        }
        // An IOException is swallowed; bm stays null unless decoding had already finished before
        // the close failed.
        try {
            if (albumid < 0) {
                Uri uri = Uri
                        .parse("content://media/external/audio/media/"
                                + songid + "/albumart");
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
                ParcelFileDescriptor pfd = context.getContentResolver()
                        .openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            }
        } catch (IOException ex) {

        }
        if (bm != null) {
            mCachedBit = bm;
        }
        return bm;
    }

    private static Bitmap getDefaultArtwork(Context context) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and no alpha, which halves memory compared with the
        // usual ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.more_music_cover, opts);
    }

}
