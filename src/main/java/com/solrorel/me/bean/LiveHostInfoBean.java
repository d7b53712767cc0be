/*
 * Holds a live room's host (anchor) details inside a BaseBean body. LiveHostInfo can be built
 * empty, from a LiveMsgInfo message, or from a LiveRoomInfo. Both copying constructors take the
 * user id, name, icon and the viewer, gift, fire and duration counters from their source. The two
 * paths differ: the message path fixes is_online at "0" and leaves start_time unset, while the
 * room path copies start_time and is_online from the room. All counters stay strings.
 */
package com.solrorel.me.bean;

public class LiveHostInfoBean extends BaseBean {
    private LiveHostInfo body;

    public LiveHostInfo getBody() {
        return body;
    }

    public void setBody(LiveHostInfo body) {
        this.body = body;
    }

    public static class LiveHostInfo {
        private String u_id;
        private String live_intro;
        private String live_pic;
        private String is_online;

        private String anchor_name;
        private String anchor_icon;

        private String viewer;
        private String gift;
        private String fire;
        private String start_time;
        private String share_url;

        public String getDuration() {
            return duration;
        }

        /**
         * Declared after its getter and has no setter, so within the class only the two copying
         * constructors assign it.
         */
        private String duration;

        /**
         * Returns the share_url field, which nothing in the class assigns.
         */
        public String getShare_page() {
            return share_url;
        }

        public LiveHostInfo(){}
        /**
         * Calls getUser_info() and getContent() several times each, so a message where either
         * returns null throws a NullPointerException here. live_intro, live_pic and start_time
         * stay null.
         */
        public LiveHostInfo(LiveMsgInfo liveMsgInfo){
            this.u_id = liveMsgInfo.getUser_info().getU_id();
            this.anchor_name = liveMsgInfo.getUser_info().getUser_name();
            this.anchor_icon = liveMsgInfo.getUser_info().getUser_pic();
            this.viewer = liveMsgInfo.getContent().getViewer();
            this.gift = liveMsgInfo.getContent().getGift();
            this.fire = liveMsgInfo.getContent().getFire();
            this.duration = liveMsgInfo.getContent().getDuration();
            // is_online is set to "0" whatever the message holds, unlike the room-based
            // constructor, which copies the room's value.
            this.is_online = "0";
        }

        /**
         * Copies room fields one by one; live_intro, live_pic and share_url are not taken from the
         * room and stay null.
         */
        public LiveHostInfo(LiveRoomInfoBean.LiveRoomInfo mLiveRoomInfo){
            anchor_name = mLiveRoomInfo.getAnchor_name();
            anchor_icon = mLiveRoomInfo.getAnchor_icon();
            u_id = mLiveRoomInfo.getU_id();
            viewer = mLiveRoomInfo.getViewer();
            gift = mLiveRoomInfo.getGift();
            fire = mLiveRoomInfo.getFire();
            start_time = mLiveRoomInfo.getStart_time();
            duration = mLiveRoomInfo.getDuration();
            is_online = mLiveRoomInfo.getIs_online();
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

        public String getAnchor_name() {
            return anchor_name;
        }

        public void setAnchor_name(String anchor_name) {
            this.anchor_name = anchor_name;
        }

        public String getAnchor_icon() {
            return anchor_icon;
        }

        public void setAnchor_icon(String anchor_icon) {
            this.anchor_icon = anchor_icon;
        }

        public String getViewer() {
            return viewer;
        }

        public void setViewer(String viewer) {
            this.viewer = viewer;
        }

        public String getGift() {
            return gift;
        }

        public void setGift(String gift) {
            this.gift = gift;
        }

        public String getFire() {
            return fire;
        }

        public void setFire(String fire) {
            this.fire = fire;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }
    }
}
