/*
 * Describes one live room as a BaseBean body. It holds the owner id, intro, picture, online and
 * pause state, three stream URLs, a connection string and the anchor profile, plus viewer, gift,
 * fire, start time and duration counters. Every field is a String. Most fields have getters and
 * setters, but the five counters are read-only, and LiveHostInfo's room constructor reads them to
 * build a host summary. toString prints the identity, URL and state fields and leaves out those
 * counters and pause_msg.
 */
package com.solrorel.me.bean;

public class LiveRoomInfoBean extends BaseBean {
    private LiveRoomInfo body;

    public LiveRoomInfo getBody() {
        return body;
    }

    public void setBody(LiveRoomInfo body) {
        this.body = body;
    }

    public static class LiveRoomInfo {

        private String u_id;
        private String live_intro;
        private String live_pic;
        /**
         * Kept as a string; LiveHostInfo's room constructor copies it as is, whereas its message
         * constructor sets "0" instead.
         */
        private String is_online;
        private String update_time;
        private String ws_connect;
        /**
         * Three independent URL strings, each settable on its own; any may be null, and nothing
         * here chooses between them or falls back from one to another.
         */
        private String source_url;
        private String medium_url;
        private String low_url;


        private String anchor_icon;
        private String anchor_name;
        private String anchor_gender;

        /**
         * Settable here, while LiveCreateInfo exposes its field of the same name through a getter
         * only.
         */
        private String green_live;
        /**
         * Stored next to pause_msg, but the class does not tie the two together; setting one
         * leaves the other as it was.
         */
        private String is_pause;
        private String start_time;
        /**
         * Read-only text copied unchanged into LiveHostInfo; no unit or format is applied here.
         */
        private String duration;

        /**
         * These counters and the two fields above have getters but no setters, so the class never
         * assigns them; LiveHostInfo's room constructor copies all five.
         */
        private String viewer;
        private String gift;
        private String fire;
        private String pause_msg;

        public String getPause_msg() {
            return pause_msg;
        }

        public void setPause_msg(String pause_msg) {
            this.pause_msg = pause_msg;
        }

        public String getIs_pause() {
            return is_pause;
        }

        public void setIs_pause(String is_pause) {
            this.is_pause = is_pause;
        }

        public String getGreen_live() {
            return green_live;
        }

        public void setGreen_live(String green_live) {
            this.green_live = green_live;
        }

        public String getViewer() {
            return viewer;
        }

        public String getGift() {
            return gift;
        }

        public String getFire() {
            return fire;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getDuration() {
            return duration;
        }

        public String getMedium_url() {
            return medium_url;
        }

        public void setMedium_url(String medium_url) {
            this.medium_url = medium_url;
        }

        public String getLow_url() {
            return low_url;
        }

        public void setLow_url(String low_url) {
            this.low_url = low_url;
        }

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getLive_intro() {
            return live_intro;
        }

        public void setLive_intro(String live_intro) {
            this.live_intro = live_intro;
        }

        public String getLive_pic() {
            return live_pic;
        }

        public void setLive_pic(String live_pic) {
            this.live_pic = live_pic;
        }

        public String getIs_online() {
            return is_online;
        }

        public void setIs_online(String is_online) {
            this.is_online = is_online;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getWs_connect() {
            return ws_connect;
        }

        public void setWs_connect(String ws_connect) {
            this.ws_connect = ws_connect;
        }

        public String getSource_url() {
            return source_url;
        }

        public void setSource_url(String source_url) {
            this.source_url = source_url;
        }

        public String getAnchor_icon() {
            return anchor_icon;
        }

        public void setAnchor_icon(String anchor_icon) {
            this.anchor_icon = anchor_icon;
        }

        public String getAnchor_name() {
            return anchor_name;
        }

        public void setAnchor_name(String anchor_name) {
            this.anchor_name = anchor_name;
        }

        public String getAnchor_gender() {
            return anchor_gender;
        }

        public void setAnchor_gender(String anchor_gender) {
            this.anchor_gender = anchor_gender;
        }

        /**
         * Builds the text by concatenation, so null fields print as the word null in quotes, e.g.
         * live_intro='null'.
         */
        @Override
        public String toString() {
            return "LiveRoomInfo{" +
                    "u_id='" + u_id + '\'' +
                    ", live_intro='" + live_intro + '\'' +
                    ", live_pic='" + live_pic + '\'' +
                    ", is_online='" + is_online + '\'' +
                    ", update_time='" + update_time + '\'' +
                    ", ws_connect='" + ws_connect + '\'' +
                    ", source_url='" + source_url + '\'' +
                    ", medium_url='" + medium_url + '\'' +
                    ", low_url='" + low_url + '\'' +
                    ", anchor_icon='" + anchor_icon + '\'' +
                    ", anchor_name='" + anchor_name + '\'' +
                    ", anchor_gender='" + anchor_gender + '\'' +
                    ", green_live='" + green_live + '\'' +
                    ", is_pause='" + is_pause + '\'' +
                    '}';
        }
    }
}
