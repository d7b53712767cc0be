/*
 * Models a recommended-live response: the BaseBean body wraps a list of LiveItemBean entries, each
 * describing one room with its id, user count, picture, intro, online flag, start time and user
 * icon. Every value, including the count and the online flag, is held as a String, so callers must
 * parse or compare them as text themselves.
 */
package com.solrorel.me.bean;

import java.util.List;

public class LiveRecommendBean extends BaseBean {
    private LiveRecommendBody body;

    public LiveRecommendBody getBody() {
        return body;
    }

    public void setBody(LiveRecommendBody body) {
        this.body = body;
    }

    public static class LiveRecommendBody {
        /**
         * May be null or empty; the getter returns this same list reference, so changes made
         * through it show in the body.
         */
        private List<LiveItemBean> rec_live;

        public List<LiveItemBean> getRec_live() {
            return rec_live;
        }

        public void setRec_live(List<LiveItemBean> rec_live) {
            this.rec_live = rec_live;
        }
    }

    public static class LiveItemBean {

        private String room_id;
        /**
         * Held as a string, not a number; parse it before doing arithmetic or numeric comparisons.
         */
        private String user_count;
        private String live_pic;
        private String live_intro;
        /**
         * Kept as text, so testing its value needs String.equals rather than ==.
         */
        private String is_online;
        private String start_time;

        private String user_icon;

        public String getUser_icon() {
            return user_icon;
        }

        public void setUser_icon(String user_icon) {
            this.user_icon = user_icon;
        }

        public String getIs_online() {
            return is_online;
        }

        public void setIs_online(String is_online) {
            this.is_online = is_online;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getLive_intro() {
            return live_intro;
        }

        public void setLive_intro(String live_intro) {
            this.live_intro = live_intro;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getLive_pic() {
            return live_pic;
        }

        public void setLive_pic(String live_pic) {
            this.live_pic = live_pic;
        }

        public String getUser_count() {
            return user_count;
        }

        public void setUser_count(String user_count) {
            this.user_count = user_count;
        }
    }
}
