/*
 * The body is a list of Star entries with each user's id, name, icon and gift_count. gift_count is
 * a string, so sorting or comparing by it needs parsing, and the list keeps the order the reply
 * gives.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of the star ranking: the users who received most gifts.
 */
public class StarBean extends BaseBean {
    private List<Star> body;

    public List<Star> getBody() {
        return body;
    }

    public static class Star {
        private String user_id;
        private String user_name;
        private String user_icon;
        private String gift_count;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public String getGift_count() {
            return gift_count;
        }
    }
}
