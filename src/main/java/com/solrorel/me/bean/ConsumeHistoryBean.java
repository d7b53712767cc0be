/*
 * Reply whose body lists spending entries. Each entry names the receiver, a message and a numeric
 * creation time. It also holds video fields (v_id, v_img) and live-room fields (live_pic), with
 * is_live set by the reply.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of the diamond spending history: one entry per gift sent to a video or a live room.
 */
public class ConsumeHistoryBean extends BaseBean {
    private List<ConsumeHistory> body;

    public List<ConsumeHistory> getBody() {
        return body;
    }

    public static class ConsumeHistory {
        private String rec_uid;
        private String rec_name;
        private String rec_image;
        private String msg;
        /**
         * A long, unlike the string times in CommentListBean; its unit is whatever the server
         * sends.
         */
        private long create_time;
        private String v_id;
        private String v_img;
        private boolean is_live;
        private String live_pic;

        public String getRec_uid() {
            return rec_uid;
        }

        public String getRec_name() {
            return rec_name;
        }

        public String getRec_image() {
            return rec_image;
        }

        public String getMsg() {
            return msg;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getV_id() {
            return v_id;
        }

        public String getV_img() {
            return v_img;
        }

        /**
         * The getter is named isLive, not getIs_live; when the reply omits is_live it reads false,
         * the boolean default.
         */
        public boolean isLive() {
            return is_live;
        }

        public String getLive_pic() {
            return live_pic;
        }
    }
}
