/*
 * BaseBean wrapper whose body carries a live stream's intro text and picture as strings. The body
 * has only a getter, while its two fields have both getters and setters.
 */
package com.solrorel.me.bean;

public class LivePubInfoBean extends BaseBean {
    private LivePubInfo body;

    public LivePubInfo getBody() {
        return body;
    }

    public static class LivePubInfo {
        private String live_intro;
        private String live_pic;

        public String getLive_intro() {
            return live_intro;
        }

        public void setLive_intro(String live_intro) {
            this.live_intro = live_intro;
        }

        public String getLive_pic() {
            return live_pic;
        }

        public void setLive_pic(String live_pic) {
            this.live_pic = live_pic;
        }
    }
}
