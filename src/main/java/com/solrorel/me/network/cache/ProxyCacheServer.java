/*
 * Serves videos through a local HTTP proxy that caches them as they play. The constructor binds a
 * loopback socket and starts an accept loop on the thread pool. getProxyUrl hands the player
 * either a file URL or a proxy URL that carries the encoded source URL. Each connection runs
 * serve, which copies the download to the client and to a temp file at once and renames that file
 * to the cache name only after the download ends. Progress is posted on the main thread to the
 * listeners registered for the source URL.
 */
package com.solrorel.me.network.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.solrorel.me.tools.KeyStoreUtils;
import com.solrorel.me.tools.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local HTTP proxy that caches videos while they play: the player asks for getProxyUrl(url), the
 * proxy fetches the video once, hands it on and keeps it in the cache folder, and a cached video is
 * played from its file. Listeners hear how much of a video is cached.
 */
public class ProxyCacheServer {

    private static final String TAG = "ProxyCacheServer";

    private final File cacheDir;
    private final ServerSocket serverSocket;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();

    public ProxyCacheServer(Context context) {
        // External cache when there is one, else internal cache; mkdirs is a no-op if the folder
        // already exists.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = new File(base, "video-cache");
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("no local port for the video proxy", e);
        }
        // The accept loop holds one pool thread for as long as the socket is open, and each client
        // gets another from the cached pool.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
    }

    /** A file URL for a cached video, else the proxy's URL for it. */
    public String getProxyUrl(String url) {
        if (isCached(url)) {
            return Uri.fromFile(cacheFile(url)).toString();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            // URLEncoder throws UnsupportedEncodingException, an IOException, so in that case the
            // player streams the source directly.
            return url;
        }
    }

    public boolean isCached(String url) {
        // Only the final MD5-named file counts, so a video still in its ".download" temp file is
        // not cached yet.
        return cacheFile(url).exists();
    }

    /** The cached file of a video, or null while it is not all cached. */
    public String getCachePath(String url) {
        return isCached(url) ? cacheFile(url).getAbsolutePath() : null;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private File cacheFile(String url) {
        // The MD5 of the URL gives each source one stable file name with no path characters in it.
        return new File(cacheDir, KeyStoreUtils.toMd5(url));
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                // A failed accept is logged and the loop goes on until the socket is closed.
                Logger.e(TAG, "accept: " + e);
            }
        }
    }

    /** Fetches the video, writing it to the client and to the cache at the same time. */
    private void serve(Socket socket) {
        String url = null;
        File partial = null;
        // try-with-resources closes the client socket on success and on failure.
        try (Socket client = socket) {
            String requestLine = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
            // From "GET /<encoded url> HTTP/1.1" the second token minus its leading "/" is
            // decoded; a missing request line throws, is caught below and is logged.
            url = URLDecoder.decode(requestLine.split(" ")[1].substring(1), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long length = connection.getContentLength();
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + connection.getContentType()
                    + (length >= 0 ? "\r\nContent-Length: " + length : "") + "\r\n\r\n").getBytes("UTF-8"));
            // The temp name starts with the cache name but has a random part and its own suffix,
            // so parallel fetches of one URL each write their own file.
            partial = File.createTempFile(cacheFile(url).getName() + "-", ".download", cacheDir);
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream file = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    file.write(buffer, 0, n);
                    done += n;
                    // With length 1000 and done 250 this gives 25; an unknown length (-1) stays at
                    // 0 and is reported once.
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    // 100 is kept back until the file has its cache name, so a listener told 100
                    // always finds the finished file.
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        notify(url, partial, percent);
                    }
                }
            }
            out.flush();
            File cached = cacheFile(url);
            // If the rename fails, the temp file stays and no 100 is reported.
            if (partial.renameTo(cached)) {
                notify(url, cached, 100);
            }
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "serve " + url + ": " + e);
            // A failed fetch deletes its temp file, so a half download never takes the cache name.
            if (partial != null) {
                partial.delete();
            }
        }
    }

    private void notify(final String url, final File file, final int percent) {
        // Only listeners for this exact URL hear the progress, and URLs with no listener cost
        // nothing.
        final List<CacheListener> list = listeners.get(url);
        if (list == null) {
            return;
        }
        // Listeners run on the main thread, and iterating the copy-on-write list is not disturbed
        // if a listener unregisters during the callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CacheListener listener : list) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }
}
