/*
 * Models a response whose body holds a selef_rank string and a rank_list of ChallengeUser entries
 * with name, user_icon and approve strings. getSelf_rank returns the selef_rank field. Only
 * getters exist.
 */
package com.solrorel.me.bean;

import java.util.List;

public class ChallengeUserBean extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String selef_rank;
        private List<ChallengeUser> rank_list;

        public String getSelf_rank() {
            return selef_rank;
        }

        public List<ChallengeUser> getRank_list() {
            return rank_list;
        }
    }
    public static class ChallengeUser {
        private String name;
        private String user_icon;
        private String approve;

        public String getName() {
            return name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public String getApprove() {
            return approve;
        }
    }
}
