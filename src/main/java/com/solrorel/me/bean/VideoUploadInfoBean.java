package com.solrorel.me.bean;

/**
 * Reply of an upload of a photo video; the body names the new video.
 */
public class VideoUploadInfoBean extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * The new video's id as a String.
         */
        private String v_id;

        public String getV_id() {
            return v_id;
        }
    }
}
