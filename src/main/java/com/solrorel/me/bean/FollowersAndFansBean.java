package com.solrorel.me.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply listing a user's followers or the users they follow.
 */
public class FollowersAndFansBean extends BaseBean {
    private List<FollowersAndFans> body;

    public List<FollowersAndFans> getBody() {
        return body;
    }

    /**
     * One user of the list; the ranking entries (UserRankBean.UserRank and others) build on it, hence
     * the protected identity fields. is_checked is view state, not parsed.
     */
    public static class FollowersAndFans implements Serializable {
        /**
         * Subclasses read these directly, so renaming one changes every ranking entry.
         */
        protected String user_id;
        protected String user_name;
        protected String user_icon;
        /**
         * A string, not a boolean, and changed in place through its setter.
         */
        protected String is_followed;
        private int user_gender;
        private int gift_count;
        /**
         * Not transient, so a serialized entry carries its checked state along. It defaults to
         * false.
         */
        private boolean is_checked;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public void setUser_icon(String user_icon) {
            this.user_icon = user_icon;
        }

        public String getIs_followed() {
            return is_followed;
        }

        public void setIs_followed(String is_followed) {
            this.is_followed = is_followed;
        }

        public int getUser_gender() {
            return user_gender;
        }

        public int getGift_count() {
            return gift_count;
        }

        /**
         * The getter is getUser_checked, while the setter is setIs_checked.
         */
        public boolean getUser_checked() {
            return is_checked;
        }

        public void setIs_checked(boolean is_checked) {
            this.is_checked = is_checked;
        }
    }
}
