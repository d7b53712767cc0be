/*
 * Pairs the head held by BaseBean with a body list of video entries. Each entry holds a video id,
 * image url, user name, duration and love count, all as strings. The three outer constructors set
 * nothing, only the head, or only the body.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * 最新视频bean
 */
public class NewestVideoBean extends BaseBean {

    private List<NewestVideo> body;

    public NewestVideoBean() {
        super();
    }

    /**
     * Leaves body null, so getBody on such a bean returns null rather than an empty list.
     */
    public NewestVideoBean(Head head) {
        super(head);
    }

    /**
     * Calls the no-arg BaseBean constructor, so head is whatever that constructor leaves.
     */
    public NewestVideoBean(List<NewestVideo> body) {
        super();
        this.body = body;
    }

    /**
     * 获取body的数据
     */
    public List<NewestVideo> getBody() {
        return body;
    }

    /**
     * 设置body的数据
     */
    public void setBody(List<NewestVideo> body) {
        this.body = body;
    }

    @Override
    public String toString() {
        // Reads head directly, so BaseBean must expose that field to subclasses.
        return "NewestVideoBean [body=" + body + ", head=" + head + "]";
    }

    /**
     * Package-private, so code outside com.solrorel.me.bean cannot name the element type of body.
     */
    static class NewestVideo {

        /**
         * Counts and durations are kept as the strings given, with no parsing or checks.
         */
        private String v_id;
        private String img_url;
        private String user_name;
        private String duration;
        private String love_count;

        public NewestVideo() {
            super();
        }

        public NewestVideo(String v_id, String img_url, String user_name, String duration, String love_count) {
            super();
            this.v_id = v_id;
            this.img_url = img_url;
            this.user_name = user_name;
            this.duration = duration;
            this.love_count = love_count;
        }

        public String getV_id() {
            return v_id;
        }

        public void setV_id(String v_id) {
            this.v_id = v_id;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getLove_count() {
            return love_count;
        }

        public void setLove_count(String love_count) {
            this.love_count = love_count;
        }

        @Override
        public String toString() {
            return "NewestVideo [v_id=" + v_id + ", img_url=" + img_url + ", user_name=" + user_name + ", duration="
                    + duration + ", love_count=" + love_count + "]";
        }

    }
}
