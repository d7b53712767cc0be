package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply ranking the users who sent the user most gifts.
 */
public class UserGiftRankingBean extends BaseBean {
    private List<UserGiftRanking> body;

    public List<UserGiftRanking> getBody() {
        return body;
    }

    /**
     * A user with the diamonds (g_count) and the number of gifts they sent.
     */
    public static class UserGiftRanking extends FollowersAndFansBean.FollowersAndFans {
        /**
         * Only g_count is added here. The user's other fields come from FollowersAndFans.
         */
        private String g_count;

        public String getG_count() {
            return g_count;
        }
    }
}
