package com.solrorel.me.recorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import com.solrorel.me.tools.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Helpers of the camera screens.
 */
public class RecordCameraTools {

    /**
     * Shared by every screen: a click anywhere opens the 500 ms window for all.
     */
    private static long lastClickTime;

    /** Asks the media scanner to add the file, so that the gallery shows it. */
    public static void refreshGallery(File file, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * True for a click less than 500 ms after the last one let through; calls within the same
     * millisecond, as from one click handler, count as the same click.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long sinceLast = now - lastClickTime;
        // 0 < sinceLast lets repeated calls in the same millisecond pass. E.g. clicks at 1000 and
        // 1300 ms: the second is rejected and lastClickTime stays 1000, so a click at 1600 passes.
        if (0 < sinceLast && sinceLast < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** What the view shows, as a bitmap of its size; null while it has no size. */
    public static Bitmap getBitmapFromView(View view) {
        // createBitmap throws on a zero size, so a view not yet laid out gives null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap readBtmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the BMP (or any image) at bmpPath as a JPEG beside it; its path, or null. */
    public static String bmp2jpg(String bmpPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(bmpPath);
        if (bitmap == null) {
            return null;
        }
        File bmp = new File(bmpPath);
        // Strips only the last extension: a.b.bmp becomes a.b.jpg; a name without one just gets
        // .jpg.
        String name = bmp.getName().replaceFirst("\\.[^.]*$", "") + ".jpg";
        String jpg = saveBitmap(bitmap, bmp.getParent() + File.separator, name);
        // Recycled after saving; the caller gets only the path.
        bitmap.recycle();
        return jpg;
    }

    /** The cover with the sticker drawn over it at its size, saved as a cover JPEG; its path, or null. */
    public static String mergeThumbnailBitmap(Bitmap cover, Bitmap sticker) {
        if (cover == null) {
            return null;
        }
        // A mutable copy, so cover is left unchanged.
        Bitmap merged = cover.copy(Bitmap.Config.ARGB_8888, true);
        // A null source rect draws the whole sticker, stretched to the cover's size.
        new Canvas(merged).drawBitmap(sticker, null, new Rect(0, 0, merged.getWidth(), merged.getHeight()), null);
        String path = saveBitmap(merged, StoragePaths.coverPath, null);
        merged.recycle();
        return path;
    }

    /** Saves the bitmap as a JPEG in dir under name (a new name when null); its path, or null. */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        // The name is the time in milliseconds, so two saves in the same millisecond write one
        // file.
        File file = new File(dir, name != null ? name : System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
