/*
 * BaseBean whose body is a list of LoveCard entries, each naming a user with id, name, icon, love
 * count and follow flag, all as strings. LoveCard has only an all-fields constructor, and it
 * exposes user_name through getUsername and setUsername.
 */
package com.solrorel.me.bean;

import java.util.List;

public class LoveCardDetailBean extends BaseBean {
    /**
     * May be null; setBody stores the given list reference rather than a copy.
     */
    private List<LoveCard> body;

    public void setBody(List<LoveCard> body) {
        this.body = body;
    }

    public List<LoveCard> getBody() {
        return body;
    }

    public static class LoveCard {
        private String user_id;
        private String user_name;
        private String user_icon;
        /**
         * A count held as text; parse it before any arithmetic.
         */
        private String love_count;
        private String is_followed;

        /**
         * Arguments map to fields in the order listed; none is checked, so any may be null.
         */
        public LoveCard(String user_id, String user_name, String user_icon, String love_count,
                String is_followed) {
            super();
            this.user_id = user_id;
            this.user_name = user_name;
            this.user_icon = user_icon;
            this.love_count = love_count;
            this.is_followed = is_followed;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUsername() {
            return user_name;
        }

        public void setUsername(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public void setUser_icon(String user_icon) {
            this.user_icon = user_icon;
        }

        public String getLove_count() {
            return love_count;
        }

        public void setLove_count(String love_count) {
            this.love_count = love_count;
        }

        public String getIs_followed() {
            return is_followed;
        }

        public void setIs_followed(String is_followed) {
            this.is_followed = is_followed;
        }

    }
}
