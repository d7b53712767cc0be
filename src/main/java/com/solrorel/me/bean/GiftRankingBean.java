package com.solrorel.me.bean;

/**
 * Entries of the gift ranking: who sent most gifts, and how many of each kind.
 */
public class GiftRankingBean {
    /**
     * Inherits the user fields and Serializable from FollowersAndFans.
     */
    public static class RankingGift extends FollowersAndFansBean.FollowersAndFans {
        /**
         * The total is a string as sent.
         */
        private String g_count;
        private Category category;

        public String getG_count() {
            return g_count;
        }

        public Category getCategory() {
            return category;
        }
    }

    /**
     * The count of each kind of gift, named by the gift's identifier.
     */
    public static class Category {
        /**
         * Upper-case fields that match the gift identifiers. A kind absent from the reply gives
         * null.
         */
        private GiftCount VS_GIFT_FLOWER;
        private GiftCount VS_GIFT_MOTOR;
        private GiftCount VS_GIFT_CAR;

        public GiftCount getVS_GIFT_FLOWER() {
            return VS_GIFT_FLOWER;
        }

        public GiftCount getVS_GIFT_MOTOR() {
            return VS_GIFT_MOTOR;
        }

        public GiftCount getVS_GIFT_CAR() {
            return VS_GIFT_CAR;
        }
    }

    public static class GiftCount {
        private String count;

        /**
         * A string, so it must be parsed before counts are added.
         */
        public String getCount() {
            return count;
        }
    }
}
