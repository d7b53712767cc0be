/*
 * Reply whose body lists discover entries. Each entry is a tag or activity with id, name, shoot
 * type, cover image and cover size, plus play count, video count and an online flag. Fields are
 * filled only by parsing.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of the discover page: activities and tags with their covers and counts.
 */
public class DiscoverBean extends BaseBean {
    private List<DiscoverDetailBean> body;

    public List<DiscoverDetailBean> getBody() {
        return body;
    }

    public static class DiscoverDetailBean {
        private String tag_id;
        private String tag_name;
        private String shoot_type;
        private String img_url;
        /**
         * Width and height are floats, so a ratio divides without integer truncation; for example,
         * 720 / 1280 gives 0.5625 rather than 0. Both are 0 when missing.
         */
        private float width;
        private float height;
        /**
         * The counts and the online flag arrive as strings and must be parsed before any
         * arithmetic or numeric comparison.
         */
        private String play_count;
        private String video_count;
        private String is_online;

        public String getTag_id() {
            return tag_id;
        }

        public String getTag_name() {
            return tag_name;
        }

        public String getShoot_type() {
            return shoot_type;
        }

        public String getImg_url() {
            return img_url;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public String getPlay_count() {
            return play_count;
        }

        public String getVideo_count() {
            return video_count;
        }

        public String getIs_online() {
            return is_online;
        }
    }
}
