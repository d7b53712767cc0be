/*
 * Caches decoration images as local files and reports them to one listener, which is replaced on
 * each request. On the first request it builds items from the cached server JSON for images
 * already on disk and reports them through onDecoratesCached. It then asks the server for the
 * current list, stores the raw response under cacheKey, and downloads any missing images on a new
 * thread. After that thread finishes, later requests return the in-memory list straight away. Each
 * item's size is read from the image file's bounds, scaled so its longer side is 160.
 */
package com.solrorel.me.tools;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.solrorel.me.bean.ImageDecorateBean;
import com.solrorel.me.bean.ImageDecorateListBean;
import com.solrorel.me.download.HttpFileDownloader;
import com.solrorel.me.editing.advance.DecorationItem;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.solrorel.me.json.JsonUtils;

/**
 * summary图片装饰缓存， 已经下载的列表
 */
public class DecorateCache {

    private String tag = "imageDecorate";
    private String imageDir;
    private String cacheKey = "downloadDecorate";
    /**
     * Shared by every createItem call; with inJustDecodeBounds set, decodeFile only fills outWidth
     * and outHeight and allocates no pixels.
     */
    private  BitmapFactory.Options decodeOptions;

    /**
     * Created lazily on first getInstance, which is also the only place init runs, so the image
     * directory exists before any path is built.
     */
    private static DecorateCache instance;

    //缓存的内容
    private List<DecorationItem> cachedDecorates;

    private List<DecorationItem> decorates;
    /**
     * Set only by DecorateDownloadTask; once true and decorates is non-null, requestDecorates
     * serves decorates from memory and skips both the cache and the network.
     */
    private boolean loaded = false;
    /**
     * Only the latest caller of requestDecorates is kept; a download that finishes later reports
     * to whichever listener is current, or to nobody after clearListener.
     */
    private DecorateListener listener;

    public static DecorateCache getInstance(){
        if(instance == null) {
            instance = new DecorateCache();
            instance.init();
        }
        return instance;
    }

    private void init(){
        imageDir = StoragePaths.decorateImagePath;
        if(!new File(imageDir).exists()){
            new File(imageDir).mkdirs();
        }
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;

    }

    public void requestDecorates(DecorateListener listener){
        this.listener = listener;
        if(loaded && decorates != null){
            this.listener.onDecoratesDownloaded(decorates, true);
            // The downloaded list supersedes the cached one, so the cached copy is dropped.
            cachedDecorates = null;
        }else{
            // The cached list is reported before the network request starts, so the listener can
            // see a cached list first and then a downloaded one.
            loadFromCache();
            if(cachedDecorates != null){
                this.listener.onDecoratesCached(cachedDecorates);
            }
            //从远端请求更新的画框集合。
            fetchFromServer();
        }

    }

    public void clearListener(){
        listener = null;
    }


    private void loadFromCache(){
        String cachedInfo = CacheUtil.get(cacheKey);
        if(!TextUtils.isEmpty(cachedInfo)) {
            ImageDecorateListBean bean = JsonUtils.fromJson(cachedInfo, ImageDecorateListBean.class);
            if (bean != null) {
                cachedDecorates = buildItems(bean.getImageList());
            }
        }
    }

    /**
     * Returns null for a null or empty list; otherwise it returns only entries whose image file
     * already exists, which may give an empty list.
     */
    private List<DecorationItem> buildItems(List<ImageDecorateBean> images ){
        if(images != null && images.size() != 0){
            List<DecorationItem> items = new ArrayList<>();
            for(ImageDecorateBean bean : images){
                String localPath = getLocalPath(bean.getImage_url());
                if(new File(localPath).exists()){
                    DecorationItem item = createItem(bean.getImage_url(), localPath);
                    items.add( item);
                }
            }
            return items;
        }else{
            return null;
        }
    }

    private String getLocalPath(String url){
        if(TextUtils.isEmpty(url)){
            return null;
        }
        // The last slash is kept, so a URL ending in "/b.png" maps to imageDir + "/b.png";
        // DecorateDownloadTask relies on the same mapping via File.getName.
        String fileName = url.substring(url.lastIndexOf("/")); //filename from url;
        String localPath = imageDir  + fileName;
        return localPath;
    }


    /**
     * The request uses fixed pn and rn values, so each call asks for the same list; onFailure is
     * empty, leaving the cached list and the listener untouched.
     */
    public void fetchFromServer(){
        Map<String, String> params = new HashMap<>();
        params.put("pn", "0");
        params.put("rn", "50");
        ApiClient.get(ApiUrls.IMAGE_DECORATE_LIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Logger.debug(tag, "requestImageDecorates onSuccess " + response);
                if(!TextUtils.isEmpty(response)) {
                    ImageDecorateListBean bean = JsonUtils.fromJson(response, ImageDecorateListBean.class);
                    if (bean != null) {
                        // The raw response is cached before any download, so a later loadFromCache
                        // lists entries whose files are not yet on disk; buildItems skips those.
                        CacheUtil.put(cacheKey, response);
                        if(bean.getImageList() != null){
                            // Downloads run off the callback thread, and the listener is then
                            // notified from that new thread.
                            new Thread(new DecorateDownloadTask(bean.getImageList())).start();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
            }
        });
    }


    /**
     * 下载文件并且通知更新。
     */
    public class DecorateDownloadTask implements Runnable {

        private List<ImageDecorateBean> images;
        HttpFileDownloader downloader;

        public DecorateDownloadTask(List<ImageDecorateBean> images){
            downloader = new HttpFileDownloader();
            this.images = images;
        }

        /**
         * Files that already exist are reused; others are downloaded under the same name that
         * getLocalPath produces.
         */
        @Override
        public void run() {
            List<DecorationItem>  items= new ArrayList<DecorationItem>();
            for(ImageDecorateBean bean : images){
                String localPath = getLocalPath(bean.getImage_url());
                if(new File(localPath).exists()){
                    Logger.debug(tag, "EXIST");
                }else {
                    downloader.download(bean.getImage_url(), imageDir, new File(localPath).getName());
                }
                // Checked again after the download, so an item is added only when its file is on
                // disk by now.
                if(new File(localPath).exists()){
                    items.add(createItem(bean.getImage_url(), localPath));
                }
            }
            loaded = true;
            decorates = null;
            decorates = items;
            if(listener != null){
                // Runs on the download thread; the second argument is always true here.
                listener.onDecoratesDownloaded(decorates, true);
            }
        }
    }


    private DecorationItem createItem(String url, String localPath){
        DecorationItem item = null;
        if(new File(localPath).exists()) {
            // 只解析图片尺寸
            BitmapFactory.decodeFile(localPath, decodeOptions);
            int width = decodeOptions.outWidth;
            int height = decodeOptions.outHeight;
            // Example: a 320x240 image gives scale 0.5, so the item is 160x120; smaller images are
            // scaled up the same way.
            float scale = 160f / (Math.max(width, height));
            Logger.debug(tag, "download  width  height  " + width + "  " + height);
            item = new DecorationItem((int) (width * scale), (int) (height * scale), new DecorationItem.DownloadInfo(url, localPath));
        }
        return item;
    }

    /**
     * onDecoratesCached receives the list rebuilt from the cached JSON, and onDecoratesDownloaded
     * receives the list after the download pass.
     */
    public interface DecorateListener{
        void onDecoratesDownloaded(List<DecorationItem> decorates, boolean cached); //画框的更新

        void onDecoratesCached(List<DecorationItem> cachedDecorates);
    }
}
