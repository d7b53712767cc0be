package com.solrorel.me.bean;

import java.io.Serializable;

/**
 * Reply of the user's income: the gifts received and what they are worth.
 */
public class GiftsBean extends BaseBean {
    private GiftsInfo body;

    public GiftsInfo getBody() {
        return body;
    }

    /**
     * Handed to the income screens as an intent extra.
     */
    public static class GiftsInfo implements Serializable {
        private String active_gift;
        private String eq_rp;
        private String request_url;
        /**
         * An array, null when the reply has none.
         */
        private RewardsRule[] rewards_rule;

        public String getActive_gift() {
            return active_gift;
        }

        public String getEq_rp() {
            return eq_rp;
        }

        public String getRequest_url() {
            return request_url;
        }

        public RewardsRule[] getRewards_rule() {
            return rewards_rule;
        }
    }

    /**
     * Serializable because GiftsInfo carries it in an intent.
     */
    public static class RewardsRule implements Serializable {
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
