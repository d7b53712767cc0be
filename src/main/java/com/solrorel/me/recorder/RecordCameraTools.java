package com.solrorel.me.recorder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Helpers of the camera screens.
 */
public class RecordCameraTools {

    /** Asks the media scanner to add the file, so that the gallery shows it. */
    public static void refreshGallery(File file, Context context) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
