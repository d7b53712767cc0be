package com.solrorel.me.bean;

/**
 * Reply naming the days on which the daily free diamonds are sent.
 */
public class SendDiamondDay extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * This is null unless the reply sets it, so check it before looping over the days.
         */
        private int[] send_days;

        public int[] getSend_days() {
            return send_days;
        }
    }
}
