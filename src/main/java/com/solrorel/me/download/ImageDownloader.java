/*
 * Holds one shared instance that fetches remote files asynchronously and keeps decoded bitmaps in
 * memory. Music and live-gift files are saved under the MD5-derived name of their URL. They are
 * first written under a temporary suffix and renamed on success, so lookups by that name skip
 * partial downloads. Cached gift files are unpacked at once, and fetched ones after their
 * download. A separate avatar chain downloads an image, uploads it to S3 and posts the resulting
 * URL to the user-update endpoint, with avatarInProgress stopping a second run while one is
 * active. loadBitmap decodes local images at a reduced sample size, scales them to a target width
 * and stores them in an LRU cache sized from the heap.
 */
package com.solrorel.me.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import androidx.collection.LruCache;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.MainApplication;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.bean.LiveGiftInfoBean;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.S3Utils;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.StoragePaths;
import com.solrorel.me.ui.widgets.live.LiveResUnzipper;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ImageDownloader {

    private boolean running = false;

    private ImageDownloader() {
        // Heap limit in KB, of which the cache gets an eighth; e.g. a 256 MB heap gives 262144 KB
        // and a 32768 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measures each entry in KB, the same unit as cacheSize.
                return value.getByteCount() / 1024;
            }
        };
    }

    public boolean getRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    private static ImageDownloader instance;

    /**
     * Double-checked creation under the class lock; once the instance exists, the outer null check
     * skips the lock.
     */
    public static ImageDownloader getInstance() {
        if (instance == null) {
            synchronized (ImageDownloader.class) {
                if (instance == null) {
                    instance = new ImageDownloader();
                }
            }
        }
        return instance;
    }

    public interface DownloadCallback {

        void onFailure();

        void onSuccess(String filePath);

        void onProgress(int progress);
    }

    /**
     * Handle of the most recent request from downloadFile or downloadLiveResource; each new
     * request replaces it, so cancelDownload reaches only the latest one.
     */
    private RequestHandle downloadHandle;

    /**
     * Cancels the latest tracked request and interrupts it if it is running; a null handle does
     * nothing, and any exception is only logged.
     */
    public void cancelDownload() {
        try {
            if (downloadHandle != null) {
                downloadHandle.cancel(true);
            }
        } catch (Exception e) {
            Logger.debug("Downloader", "cancelTask Exception:" + e);
        }
    }


    /**
     * Fetches url into the music directory and reports the result through downloadCallback; a null
     * url fails at once without a request.
     */
    public void downloadFile(String url, DownloadCallback downloadCallback) {
        if (url == null) {
            if (downloadCallback != null) {
                downloadCallback.onFailure();
            }
            return;
        }

        // findCachedMusic compares against this same MD5-based name, so the next lookup finds a
        // finished download.
        String fileName = nameGenerator.generate(url);

        Logger.debug("Downloader", "fileName:" + fileName);

        try {
            File dir = new File(musicDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final String filePath = musicDir + fileName;

            // Writing to a .tmp sibling keeps a partial file from matching the cached name until
            // the rename.
            final File tmpFile = new File(filePath + ".tmp");

            AsyncHttpClient downloader = ApiClient.getAsyncClient();
            FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(tmpFile) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Logger.debug("Downloader", "download success");
                    File cacheFile = new File(filePath);
                    // If the rename fails, the caller gets onFailure even though the HTTP request
                    // succeeded.
                    if (tmpFile.renameTo(cacheFile)) {
                        if (downloadCallback != null) {
                            downloadCallback.onSuccess(filePath);
                        }
                    } else {
                        if (downloadCallback != null) {
                            downloadCallback.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                    if (downloadCallback != null) {
                        downloadCallback.onFailure();
                    }
                    Logger.debug("Downloader", "download failure");
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Percentage from byte counts, e.g. 512 of 2048 bytes gives 0.25 * 100 = 25.
                    int progress = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                    Logger.debug("Downloader", "progress:" + progress);
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(progress);
                    }
                }
            };
            Logger.debug("Downloader", "download url:" + url);
            // The request runs asynchronously, and this method returns right after queueing it.
            downloadHandle = downloader.get(url, responseHandler);
        } catch (Exception e) {
            // Any exception while the request is being prepared is reported through onFailure and
            // is not rethrown.
            Logger.error("Downloader", "开启下载异常：" + e.toString());
            if (downloadCallback != null) {
                downloadCallback.onFailure();
            }
        }
    }

    /**
     * Target directory for downloadFile; findCachedMusic reads the same StoragePaths value
     * directly.
     */
    private final String musicDir = StoragePaths.moreMusicPath;

    private final String giftDir = StoragePaths.liveSourcePath;

    private final Md5FileNameGenerator nameGenerator = new Md5FileNameGenerator();

    /**
     * Returns the absolute path of a file in the music directory whose name equals the MD5 name of
     * remoteUrl and that is larger than 50 bytes. Smaller files count as missing, and a null url
     * or an absent directory gives null.
     */
    public String findCachedMusic(String remoteUrl) {
        if (remoteUrl == null) {
            return null;
        }
        File dir = new File(StoragePaths.moreMusicPath);
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }
        File[] list = dir.listFiles();
        for (File file : list) {
            Logger.debug("Downloader", "moreMusic:" + file.getName());
            if (file.exists() && file.getName().equals(nameGenerator.generate(remoteUrl))) {
                if (file.length() > 50) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private final LiveResUnzipper giftLoader = new LiveResUnzipper();

    /**
     * Starts work for every non-null gift with a non-empty source URL. Cached archives are
     * unpacked at once; the others are downloaded to giftDir and unpacked when their download
     * succeeds. Downloads run alongside the loop, and their failures are ignored.
     */
    public void downloadGifts(List<LiveGiftInfoBean.LiveGiftInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (final LiveGiftInfoBean.LiveGiftInfo info : list) {
            if (info != null) {
                // Exceptions are swallowed per gift, so one bad entry does not stop the rest of
                // the list.
                try {
                    String remoteUrl = info.getSource_url();
                    if (!TextUtils.isEmpty(remoteUrl)) {
                        String filePath = findCachedGift(remoteUrl);
                        if (filePath != null) {
                            Logger.debug("Downloader", "file exist ：" + filePath);
                            applyGiftFile(filePath, info);
                        } else {
                            Logger.debug("Downloader", "start download:" + remoteUrl);
                            // The callback captures info, so each unpacked file is paired with the
                            // gift that asked for it.
                            downloadLiveResource(remoteUrl,giftDir, nameGenerator.generate(remoteUrl), new DownloadCallback() {
                                @Override
                                public void onFailure() {

                                }

                                @Override
                                public void onSuccess(String filePath) {
                                    Logger.debug("Downloader", "downLoadSuccess filePath:" + filePath);
                                    applyGiftFile(filePath, info);
                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void applyGiftFile(String filePath, LiveGiftInfoBean.LiveGiftInfo info) {
        giftLoader.unzip(filePath, info);
    }

    /**
     * Follows the same flow as downloadFile but writes into targetDir under a .finish temporary
     * suffix, with a 15-second (15 * 1000 ms) timeout set on the client.
     */
    private void downloadLiveResource(String url, String targetDir, String fileName, DownloadCallback downloadCallback) {
        if (url == null) {
            if (downloadCallback != null) {
                downloadCallback.onFailure();
            }
            return;
        }

        Logger.debug("Downloader", "download fileName:" + fileName);

        try {
            File dir = new File(targetDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final String filePath = targetDir + fileName;

            final File tmpFile = new File(filePath + ".finish");

            AsyncHttpClient downloader = ApiClient.getAsyncClient();
            downloader.setTimeout(15 * 1000);
            // Caps parallel connections at three while downloadGifts queues one request per
            // missing gift.
            downloader.setMaxConnections(3);
            FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(tmpFile) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    Logger.debug("Downloader", "download success");
                    File cacheFile = new File(filePath);
                    if (tmpFile.renameTo(cacheFile)) {
                        if (downloadCallback != null) {
                            downloadCallback.onSuccess(filePath);
                        }
                    } else {
                        if (downloadCallback != null) {
                            downloadCallback.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                    if (downloadCallback != null) {
                        downloadCallback.onFailure();
                    }
                    Logger.debug("Downloader", "download failure");
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    int progress = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                    Logger.debug("Downloader", "progress:" + progress);
                    if (downloadCallback != null) {
                        downloadCallback.onProgress(progress);
                    }
                }
            };
            Logger.debug("Downloader", "download live res url:" + url);
            downloadHandle = downloader.get(url, responseHandler);
        } catch (Exception e) {
            Logger.error("Downloader", "download exception：" + e.toString());
            if (downloadCallback != null) {
                downloadCallback.onFailure();
            }
        }
    }


    /**
     * Same lookup as findCachedMusic over giftDir: a match needs the MD5 name of remoteUrl and a
     * size above 50 bytes.
     */
    private String findCachedGift(String remoteUrl) {
        File dir = new File(giftDir);
        if (!dir.exists() || !dir.isDirectory()) {
            return null;
        }
        File[] list = dir.listFiles();
        for (File file : list) {
            Logger.debug("Downloader", "checkout File :" + file.getName());
            if (file.exists() && file.getName().equals(nameGenerator.generate(remoteUrl))) {
                if (file.length() > 50) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Continues the avatar chain after the S3 upload. On COMPLETED it switches to the main thread,
     * resolves the uploaded object's path for transferId and posts it through uploadAvatar. An
     * empty path, a zero transferId, an upload error or an exception here ends the run by clearing
     * avatarInProgress.
     */
    private TransferListener transferListener = new TransferListener() {
        @Override
        public void onStateChanged(int id, TransferState state) {
            try {
                if (TransferState.COMPLETED.equals(state)) {
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            if (transferId != 0) {
                                final String urlPath = S3Utils.getUploadUrl(transferId, MainApplication.getAppContext());
                                if (!TextUtils.isEmpty(urlPath)) {
                                    uploadAvatar(urlPath);
                                } else {
                                    avatarInProgress = false;
                                }
                            } else {
                                avatarInProgress = false;
                            }
                        }
                    });
                }
            } catch (Exception e) {
                avatarInProgress = false;
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(int id, Exception ex) {
            avatarInProgress = false;
        }
    };


    /**
     * True from the start of a run in downloadAvatar until the chain ends; the failure branches
     * along the chain and both profile-update responses clear it.
     */
    private boolean avatarInProgress;

    /**
     * Id returned by S3Utils.upload, which the listener uses to look up the uploaded path; zero is
     * treated as no upload.
     */
    private int transferId;

    /**
     * Acts only on URLs that contain the Graph API prefix and only when no avatar run is active;
     * any other call only logs.
     */
    public void downloadAvatar(String remoteUrl) {
        if (remoteUrl != null) {
            Logger.debug("Downloader", "avatar userIcon::::" + remoteUrl);
        }
        try {
            if (remoteUrl != null && remoteUrl.contains("https://graph.facebook.com/") && !avatarInProgress) {
                avatarInProgress = true;
                String fileDir = MainApplication.getAppContext().getFilesDir() + "/avatar/temp/";
                final File fileParent = new File(fileDir);
                if (!fileParent.exists()) {
                    fileParent.mkdirs();
                }
                // A millisecond timestamp gives each run its own file in the temp directory.
                String fileName = System.currentTimeMillis() + ".jpg";
                final File file = new File(fileDir + fileName);
                AsyncHttpClient downloader = ApiClient.getAsyncClient();
                FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        if (file != null) {
                            Logger.debug("Downloader", "avatar path:" + file.getAbsolutePath());
                            // Hands the file to S3; the upload's outcome arrives in
                            // transferListener.
                            transferId = S3Utils.upload(file.getAbsolutePath(), transferListener, 3, MainApplication.getAppContext());
                        } else {
                            avatarInProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                        avatarInProgress = false;
                    }
                };
                downloader.get(remoteUrl, responseHandler);
            }
        } catch (Exception e) {
            avatarInProgress = false;
        }
    }

    /**
     * Sends the uploaded image's full bucket URL as both original_img_url and img_url to the
     * user-update endpoint, with update_version in the separate params map; either response clears
     * avatarInProgress.
     */
    private void uploadAvatar(String avatarUrl) {
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarInProgress = false;
            return;
        }
        try {
            RequestParams p = new RequestParams();
            p.put("original_img_url", S3Utils.getBucketUrl("https://assets.example/") + avatarUrl);
            p.put("img_url", S3Utils.getBucketUrl("https://assets.example/") + avatarUrl);
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("update_version", "2.0");
            ApiClient.postBody(ApiUrls.HOST + ApiUrls.USER_UPDATE, paramsMap, p, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String body) {
                    avatarInProgress = false;
                    Logger.debug("Downloader", "upload avatar success");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                    avatarInProgress = false;
                }
            });
        } catch (Exception e) {

        }
    }

    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Keeps any existing entry under the same key, so the first bitmap stored for a key stays
     * until it is evicted.
     */
    private void cacheBitmap(String path, Bitmap bitmap) {
        Bitmap tmp = getCachedBitmap(path);
        if (tmp == null) {
            bitmapCache.put(path, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String url) {
        return bitmapCache.get(url);
    }

    /**
     * Returns the cached bitmap for key; otherwise it decodes pathName at a reduced size, scales
     * it to needWidth and caches it under key. The key is separate from pathName, so a key keeps
     * whatever was first decoded for it. Any exception gives null.
     */
    public Bitmap loadBitmap(String key, String pathName, int needWidth, int needHeight) {
        Bitmap bitmap = null;
        try {
            bitmap = getCachedBitmap(key);
            if (bitmap == null) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                // The first pass fills outWidth and outHeight without allocating pixels.
                option.inJustDecodeBounds = true;
                Logger.debug("Downloader", "pathName:" + pathName);
                BitmapFactory.decodeFile(pathName, option);
                Logger.debug("Downloader", "needWidth:" + needWidth + "  option.outWidth:" + option.outWidth);
                // The sample size is the integer ratio on the side that overshoots most, e.g.
                // 1080x1920 for 360x480: 1080/360 = 3 and 1920/480 = 4, so inSampleSize is 4. For
                // a readable image, a zero needWidth or needHeight throws here, and the catch
                // returns null.
                if (needWidth < option.outWidth || needHeight < option.outHeight) {
                    if ((option.outWidth / needWidth) > (option.outHeight / needHeight)) {
                        option.inSampleSize = option.outWidth / needWidth;
                        Logger.debug("Downloader", "缩小倍数：" + option.outWidth / needWidth);
                    } else {
                        option.inSampleSize = option.outHeight / needHeight;
                        Logger.debug("Downloader", "缩小倍数：" + option.outHeight / needHeight);
                    }
                } else {
                    option.inSampleSize = 1;
                }
                option.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(pathName, option);
                // The final size follows from the width alone; scaleBitmap replaces the sampled
                // bitmap and recycles it.
                bitmap = scaleBitmap(bitmap, needWidth);
                if (bitmap != null) {
                    cacheBitmap(key, bitmap);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Scales uniformly so the width becomes viewWidth, e.g. 270x480 at viewWidth 540 uses a factor
     * of 2.0 and gives 540x960. When createBitmap returns a new object the input is recycled, so
     * callers must use only the returned bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int viewWidth) {
        if (bitmap == null) {
            return null;
        }
        Bitmap tmpBitmap = bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) viewWidth) / w;
        int viewHeight = (int) (h * scaleWidth);
        matrix.postScale(scaleWidth, scaleWidth);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        if (!tmpBitmap.equals(bitmap)) {
            if (!tmpBitmap.isRecycled()) {
                tmpBitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Removes all entries from the bitmap cache without recycling them, since entryRemoved is not
     * overridden.
     */
    public void clearCache() {
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }

}
