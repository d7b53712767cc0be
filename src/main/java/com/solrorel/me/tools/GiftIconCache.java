/*
 * Keeps a map from gift identifier to icon URL, filled from a cached server response or from the
 * video gift list endpoint. Entries are added to the same map each time and never removed. loaded
 * records that a non-empty server list was parsed, and loading keeps to one request at a time.
 */
package com.solrorel.me.tools;

import android.text.TextUtils;

import com.solrorel.me.bean.LiveGiftInfoBean;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import com.solrorel.me.json.JsonUtils;

/**
 * summary直播，视频礼物图标本次缓存。
 * 使用：各个礼物页面需要ensureLoaded加载本地 ， 在getIcon 时无图标即reload
 */
public class GiftIconCache {

    private String tag = GiftIconCache.this.getClass().getSimpleName();

    /**
     * summary礼物ID URL的映射，对应LiveGiftInfo#identifier
     */
    private HashMap<String,String> giftIcons = new HashMap<String,String>();

    /**
     * Public static and set lazily by getInstance; no other code here assigns it.
     */
    static public GiftIconCache instance;

    /**
     * loaded becomes true only after a successful non-empty server parse; until then getIconUrl
     * may call reload on a miss.
     */
    private boolean loaded = false;
    private boolean loading = false;
    /**
     * The local cache is tried first; the network is used only if the map is still empty.
     */
    public void ensureLoaded(){
        /**
         * 当前列表为空时先读取本地缓存，仍为空则reload。
         */
        if(giftIcons.size() == 0) {
            loadFromCache();
        }
        if(giftIcons.size() == 0){
            reload();
        }
    }

    public static GiftIconCache getInstance(){
        if(instance == null){
            instance = new GiftIconCache();
        }
        return  instance;
    }

    private String cacheKey = "giftIdIconMap";

    private void loadFromCache(){
        Logger.debug(tag, "getCachInfo  ");
        String response = CacheUtil.get(cacheKey);
        parseGiftList(response, false);
    }

    /**
     * The value is returned at once, so a miss still returns null or empty even when it triggers
     * reload; later lookups see whatever that request adds.
     */
    public String getIconUrl(String key){
        String icon = giftIcons.get(key);
        if(TextUtils.isEmpty(icon)){
            if(!loaded){
                Logger.debug(tag, "getNull  and reload ");
                reload();
            }
        }
        Logger.debug(tag, "getGiftIcon  " + key + "  " + icon);
        return icon;
    }

    private void parseGiftList(String responseData, boolean server){
        Logger.debug(tag, "makeMap  " + server + "  " + responseData);
        if(!TextUtils.isEmpty(responseData)) {
            try{
                LiveGiftInfoBean bean = JsonUtils.fromJson(responseData, LiveGiftInfoBean.class);
                // A response counts only if its head reports success and its body is non-null; a
                // parse exception is printed and leaves the map as it was.
                if (bean != null && bean.getHead().isSuccess() && bean.getBody() != null) {
                    List<LiveGiftInfoBean.LiveGiftInfo> list = bean.getBody();
                    if (list.size() > 0) {
                        if(server){
                            loaded = true;
                        }
                        for (LiveGiftInfoBean.LiveGiftInfo info : list) {
                            // Entries are added, never cleared, so a repeated identifier takes the
                            // newest URL and older entries stay.
                            giftIcons.put(info.getIdentifier(), info.getImg_url());
                        }
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public void reload(){
        Logger.debug(tag, "reLoadGiftData ");
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        // While a request is in flight, further calls return early; both callbacks reset the flag.
        if(!loading) {
            loading = true;
        }else{
            return ;
        }

        // type 是video的
        HashMap<String, String> params = new HashMap<>();
        params.put("giftType", "video");
        ApiClient.get(ApiUrls.VIDEO_GIFT_BASELIST, params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                loading = false;
                // The raw response is cached before parsing, even when its head reports failure; a
                // later loadFromCache then finds nothing usable.
                CacheUtil.put(cacheKey, response);
                Logger.debug(tag, "VIDEO_GIFT_BASELIST  response: " + response);
                try {

                    parseGiftList(response, true);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                loading = false;
            }
        });
    }

}
