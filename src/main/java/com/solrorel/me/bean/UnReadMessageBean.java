/*
 * Holds one body of unread counters plus latest_upload_time; every field is private and has only a
 * getter.
 */
package com.solrorel.me.bean;

/**
 * Reply counting the user's unread messages of each kind.
 */
public class UnReadMessageBean extends BaseBean {
    private UnReadMessage body;

    /**
     * May return null when the reply carried no body, so check it before reading the counters.
     */
    public UnReadMessage getBody() {
        return body;
    }

    public static class UnReadMessage {
        /**
         * The counters are primitive ints, so a count that was never set reads as 0, never null.
         */
        private int new_type_first_count;
        private int new_type_second_count;
        private int new_type_third_count;
        private int new_type_fourth_count;
        private int new_type_sixth_count;
        private int new_type_seventh_count;
        private int new_type_eight_count;
        private int new_private_letter_count;
        /**
         * Unlike the counters this is a boxed Long, so it stays null when never set. Unboxing it
         * into a long then throws NullPointerException, so check for null first.
         */
        private Long latest_upload_time;

        public int getNew_type_first_count() {
            return new_type_first_count;
        }

        public int getNew_type_second_count() {
            return new_type_second_count;
        }

        public int getNew_type_third_count() {
            return new_type_third_count;
        }

        public int getNew_type_fourth_count() {
            return new_type_fourth_count;
        }

        public int getNew_type_sixth_count() {
            return new_type_sixth_count;
        }

        public int getNew_type_seventh_count() {
            return new_type_seventh_count;
        }

        public int getNew_type_eight_count() {
            return new_type_eight_count;
        }

        public int getNew_private_letter_count() {
            return new_private_letter_count;
        }

        public Long getLatest_upload_time() {
            return latest_upload_time;
        }
    }
}
