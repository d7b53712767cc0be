package com.solrorel.me.bean;

/**
 * Reply of sending a gift in a live room; the body carries the sender's wallet after it.
 */
public class LiveSendGiftBean extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private Winfo winfo;

        public Winfo getWinfo() {
            return winfo;
        }
    }

    public static class Winfo {
        /**
         * This is the diamond balance after the send, held as a string; parse it before showing a
         * sum or comparing.
         */
        private String diamond;

        public String getDiamond() {
            return diamond;
        }
    }
}
