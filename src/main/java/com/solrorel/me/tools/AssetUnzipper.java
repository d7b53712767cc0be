package com.solrorel.me.tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip from the app's assets into a folder.
 */
public class AssetUnzipper {

    /**
     * Writes every entry under destDir. Without overwrite, entries already there are kept; returns
     * the number of files written.
     */
    public static int unzip(Context context, String asset, String destDir, boolean overwrite) throws IOException {
        int written = 0;
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open(asset))) {
            // getNextEntry returns null after the last entry. It leaves the stream at this entry's
            // data, so copy reads only this entry.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(destDir, entry.getName());
                // Directory entries are created but never counted in written.
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (overwrite || !file.exists()) {
                    // A file entry may come before its folder's entry, so the parent folder is
                    // made here.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        copy(zip, out);
                    }
                    written++;
                }
            }
        }
        return written;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8 * 1024];
        // read returns -1 at the end of the current entry, not at the end of the whole zip.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
