/*
 * Models an activity list response: the inherited head plus a Body holding two lists, common
 * entries typed as DiscoverBean.DiscoverDetailBean and Business banners. Each Business carries
 * banner image, activity type and tag id as strings, and banner width and height as floats. Only
 * getters and setters exist, and the setters keep the lists they are given rather than copies.
 */
package com.solrorel.me.bean;

import java.util.List;

public class ActivityListBean extends BaseBean{
    /**
     * Null until setBody is called.
     */
    private Body body;

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public static class Business {
        private String banner_img;
        private String activity_type;
        private String tag_id;
        /**
         * Both floats stay 0 until set, so a ratio built from them, such as height over width,
         * would divide by zero.
         */
        private float banner_width;
        private float banner_height;

        public String getBanner_img() {
            return banner_img;
        }

        public void setBanner_img(String banner_img) {
            this.banner_img = banner_img;
        }

        public String getActivity_type() {
            return activity_type;
        }

        public void setActivity_type(String activity_type) {
            this.activity_type = activity_type;
        }

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public float getBanner_width() {
            return banner_width;
        }

        public void setBanner_width(float banner_width) {
            this.banner_width = banner_width;
        }

        public float getBanner_height() {
            return banner_height;
        }

        public void setBanner_height(float banner_height) {
            this.banner_height = banner_height;
        }
    }

    public static class Body {
        private List<DiscoverBean.DiscoverDetailBean> common;
        private List<Business> business;

        public List<DiscoverBean.DiscoverDetailBean> getCommon() {
            return common;
        }

        public void setCommon(List<DiscoverBean.DiscoverDetailBean> common) {
            this.common = common;
        }

        public List<Business> getBusiness() {
            return business;
        }

        public void setBusiness(List<Business> business) {
            this.business = business;
        }
    }
}
