package com.solrorel.me.tools;

import com.solrorel.me.bean.StickerBean;
import com.solrorel.me.download.HttpFileDownloader;
import com.solrorel.me.executor.ExecutorHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads face stickers: each sticker's zip is unpacked into its own folder under
 * StoragePaths.faceStickerPath, which becomes its download path. A sticker's status is 0 while it
 * is not there, 3 while it downloads and 2 once it is ready; listeners hear on the main thread.
 */
public class DownloadManager {

    public interface StickerDownloadListener {
        /** The sticker's folder; beautyBean is null, as a sticker brings no beauty setting of its own. */
        void onSuccess(String sourceUrl, File folder, StickerBean.BeautyBean beautyBean);

        void onFailure(String sourceUrl);
    }

    private static final int NOT_DOWNLOADED = 0;
    private static final int READY = 2;
    private static final int DOWNLOADING = 3;

    private static DownloadManager instance;

    private StickerDownloadListener listener;
    private final List<StickerDownloadListener> listeners = new CopyOnWriteArrayList<StickerDownloadListener>();
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** The one board listener; null removes it. */
    public void setListener(StickerDownloadListener listener) {
        this.listener = listener;
    }

    public void addDownloadListener(StickerDownloadListener listener) {
        listeners.add(listener);
    }

    public void removeDownloadListener(StickerDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets each sticker's folder and status from what is on disk; with mode 1 the missing
     * stickers are downloaded as well.
     */
    public void preloadStickers(List<StickerBean.StickerModel> stickers, int mode) {
        for (StickerBean.StickerModel sticker : stickers) {
            String url = sticker.getSource_url();
            if (url == null) {
                continue;
            }
            sticker.setDownload_path(folderOf(url).getPath());
            if (running.contains(url)) {
                sticker.setStatus(DOWNLOADING);
            } else if (folderOf(url).isDirectory()) {
                sticker.setStatus(READY);
            } else {
                sticker.setStatus(NOT_DOWNLOADED);
                if (mode == 1) {
                    download(sticker);
                }
            }
        }
    }

    public void startDownload(StickerBean.StickerModel sticker) {
        download(sticker);
    }

    /** Downloads and unpacks the sticker unless that is already under way. */
    public void download(StickerBean.StickerModel sticker) {
        final String url = sticker.getSource_url();
        if (url == null || !running.add(url)) {
            return;
        }
        final File folder = folderOf(url);
        sticker.setDownload_path(folder.getPath());
        sticker.setStatus(DOWNLOADING);
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String zipName = folder.getName() + ".zip";
                File zip = new File(StoragePaths.faceStickerPath, zipName);
                final boolean ok = new HttpFileDownloader().download(url, StoragePaths.faceStickerPath, zipName) == 0
                        && new Decompression(zip.getPath(), folder.getPath() + "/").UnZip();
                zip.delete();
                if (!ok) {
                    ResourceManager.deleteRecursively(folder);
                }
                running.remove(url);
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyListeners(url, ok ? folder : null);
                    }
                });
            }
        });
    }

    private void notifyListeners(String url, File folder) {
        List<StickerDownloadListener> all = new ArrayList<StickerDownloadListener>(listeners);
        if (listener != null) {
            all.add(listener);
        }
        for (StickerDownloadListener l : all) {
            if (folder != null) {
                l.onSuccess(url, folder, null);
            } else {
                l.onFailure(url);
            }
        }
    }

    /** The folder of a sticker: its zip's name without ".zip". */
    private static File folderOf(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return new File(StoragePaths.faceStickerPath, dot > 0 ? name.substring(0, dot) : name);
    }
}
