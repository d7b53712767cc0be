package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing a user's videos, with the live room they are in if any.
 */
public class UserSelfVideosBean extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private List<UserVideos> list;
        /**
         * Kept apart from list, and null when the reply has none.
         */
        private UserVideos live;

        public List<UserVideos> getList() {
            return list;
        }

        public UserVideos getLive() {
            return live;
        }
    }

    /**
     * A video of the user, or the live room they are in (is_live "1").
     */
    public static class UserVideos extends VideoInfoBean {
        public UserVideos() {
            super(false);
        }

        public boolean isLive() {
            // "1".equals is null-safe: a null or any other value gives false.
            return "1".equals(getIs_live());
        }
    }
}
