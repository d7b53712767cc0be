package com.solrorel.me.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of a video with progress, which cancel() stops. Must not run on the main
 * thread.
 */
public class HttpDownloaderVideo {

    public interface DownVideoProgress {
        /** The file's length in bytes (-1 when the server does not say). */
        void maxPress(int max);

        /** The bytes written so far. */
        void curPress(int cur);
    }

    private final DownVideoProgress progress;
    /**
     * Volatile so that a cancel from another thread is seen by the read loop.
     */
    private volatile boolean cancelled;

    public HttpDownloaderVideo(DownVideoProgress progress) {
        this.progress = progress;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Must be called before reusing an instance after cancel. Otherwise the loop never reads, the
     * file is deleted and download returns -1 at once.
     */
    public void resume() {
        cancelled = false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns 0 once the whole file is in path/fileName, -1 otherwise; a failed or cancelled
     * download leaves no file.
     */
    public int download(String url, String path, String fileName) {
        File file = new File(path, fileName);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 skips to the delete and returns -1.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength is -1 both when the length is unknown and when it exceeds
                // Integer.MAX_VALUE.
                progress.maxPress(connection.getContentLength());
                new File(path).mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8 * 1024];
                    int written = 0;
                    // The flag is checked before each read, so a cancel stops the loop after at
                    // most one more 8 KiB chunk.
                    for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        progress.curPress(written += n);
                    }
                }
                // The streams are already closed here, so a 0 return means the file is fully
                // flushed.
                if (!cancelled) {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a non-200 status, an exception or a cancel. When no file was created, delete
        // does nothing.
        file.delete();
        return -1;
    }
}
