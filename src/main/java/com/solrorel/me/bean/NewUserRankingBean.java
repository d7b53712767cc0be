/*
 * The reply's body is a list of NewUserRanking entries. Each is a FollowersAndFans user with an
 * added herts value kept as a string.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of the new users ranking.
 */
public class NewUserRankingBean extends BaseBean {
    private List<NewUserRanking> body;

    public List<NewUserRanking> getBody() {
        return body;
    }

    public static class NewUserRanking extends FollowersAndFansBean.FollowersAndFans {
        private String herts;

        public String getHerts() {
            return herts;
        }
    }
}
