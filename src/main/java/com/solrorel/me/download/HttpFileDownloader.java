/*
 * Downloads a URL over HTTP into a file and blocks the calling thread until the body has been
 * copied. download drives the flow: it deletes any old file at the target, opens the stream
 * through openStream and copies it with writeToFile. It returns 0 when the file exists afterwards
 * and -1 otherwise. The running flag is shared between calls: stop() clears it so the copy loop
 * exits, and writeToFile sets it back to true when it finishes.
 */
package com.solrorel.me.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFileDownloader {

    private URL url = null;

    /**
     * The copy loop reads this before each chunk; download sets it to true at its start and
     * writeToFile does so at its end.
     */
    private boolean running = true;

    public int download(String urlStr, String path, String fileName) {
        running = true;
        int code = -1;
        // path and fileName are joined by plain concatenation, so path must end with a separator,
        // e.g. "/data/dl/" + "a.zip".
        File file = new File(path + fileName);
        if (file.exists()) {
            new File(path + fileName).delete();
        }
        try {
            InputStream inputStream = openStream(urlStr);
            if (inputStream != null) {
                file = writeToFile(path, fileName, inputStream);
                if (file != null && file.exists()) {
                    code = 0;
                }
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }


    /** Stops a running download after its current chunk. */
    public void stop() {
        running = false;
    }

    public InputStream openStream(String urlStr) throws Exception {
        InputStream inputStream = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // getInputStream throws on a failed connection or an HTTP error status; the rethrow
            // below lets download's catch turn that into -1.
            inputStream = urlConnection.getInputStream();
            long totalSize = urlConnection.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return inputStream;
    }

    public File writeToFile(String path, String fileName, InputStream inputStream) {
        File file = null;
        OutputStream fileOutputStream = null;
        try {
            new File(path).mkdirs();
            file = new File(path + fileName);
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            int len = -1;
            // Copies through a 4096-byte buffer.
            byte[] buf = new byte[4 * 1024];
            while (running && (len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Reset here so that a stop() aimed at this copy does not also cancel the next
                // download.
                running = true;
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
