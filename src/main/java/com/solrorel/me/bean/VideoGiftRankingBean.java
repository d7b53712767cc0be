/*
 * Turns a gift ranking body into a flat list of per-gift entries. createGiftItems walks
 * body.data_List, and each VideoGiftItem expands its categories by repeating one VideoGiftItemBean
 * for each counted gift. The icon URL for each category is looked up through GiftIconCache by gid.
 * data_view and the per-item count strings are carried along but not used by this expansion.
 */
package com.solrorel.me.bean;

import com.solrorel.me.tools.GiftIconCache;

import java.util.ArrayList;
import java.util.List;

public class VideoGiftRankingBean extends BaseBean {

    private VideoRankingGift body;

    public VideoRankingGift getBody() {
        return body;
    }

    public void setBody(VideoRankingGift body) {
        this.body = body;
    }

    /**
     * Never returns null: a missing body, a null data_List or an empty one all give an empty list,
     * and entries are appended in data_List order.
     */
    public List<VideoGiftItemBean> createGiftItems() {
        List<VideoGiftItemBean> result = new ArrayList<>();
        if (body != null && body.getData_List() != null && body.getData_List().size() > 0) {
            for (VideoGiftItem item : body.getData_List()) {
                result.addAll(item.createGiftItems());
            }
        }

        return result;
    }

    public static class VideoGiftItem {
        private String g_count;
        private String user_id;
        private String user_name;
        private String user_gender;
        private String is_followed;
        private String u_id;
        private String user_icon;
        private String gift_count;

        public String getGift_count() {
            return gift_count;
        }

        public void setIs_followed(String is_followed) {
            this.is_followed = is_followed;
        }

        private List<GiftCategory> category;

        public String getU_id() {
            return u_id;
        }

        public String getG_count() {
            return g_count;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public String getUser_gender() {
            return user_gender;
        }

        public String getIs_followed() {
            return is_followed;
        }

        public List<GiftCategory> getCategory() {
            return category;
        }

        /**
         * For categories with count "2" and count "1" the result has 3 entries, and the first two
         * are the same object. Integer.valueOf throws NumberFormatException on a null or
         * non-numeric count, and a count of 0 or below adds nothing.
         */
        public List<VideoGiftItemBean> createGiftItems() {
            List<VideoGiftItemBean> result = new ArrayList<>();
            if(category != null && category.size() > 0) {
                for (GiftCategory gift: category) {
                    // The icon lookup runs once per category, and every repeated entry for that
                    // category refers to this same instance.
                    VideoGiftItemBean item = new VideoGiftItemBean(u_id, user_icon, gift.getIcon());
                    int count = Integer.valueOf(gift.getCount());
                    for (int i = 0; i < count; i ++) {
                        result.add(item);
                    }
                }
            }
            return result;
        }
    }

    public static class GiftCategory {
        private String gid;
        private String count;

        public String getCount() {
            return count;
        }

        public String getGid() {
            return gid;
        }

        /**
         * Resolves the icon on every call through the GiftIconCache singleton instead of storing
         * it, so the result reflects that cache's current mapping for gid.
         */
        public String getIcon() {
            return GiftIconCache.getInstance().getIconUrl(gid);
        }
    }

    public static class VideoGiftCount {
        private String gift_count;
        private String send_user;
        private String g_count;

        public String getSend_user() {
            return send_user;
        }

        public String getG_count() {
            return g_count;
        }

        public String getGift_count() {
            return gift_count;
        }
    }

    /**
     * A non-static inner class, so creating one needs an enclosing VideoGiftRankingBean instance;
     * it has no setters.
     */
    public class VideoRankingGift {
        private List<VideoGiftItem> data_List;
        private List<VideoGiftCount> data_view;

        public List<VideoGiftItem> getData_List() {
            return data_List;
        }

        public List<VideoGiftCount> getData_view() {
            return data_view;
        }
    }
}
