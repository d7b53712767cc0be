package com.solrorel.me.bean;

/**
 * Reply of publishing an uploaded video: where it plays from.
 */
public class VideoUploadSuccessInfo extends BaseBean {
    /**
     * getBody returns the parsed body as is.
     */
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * Both addresses are returned as the reply gives them.
         */
        private String play_url;
        private String source_url;

        public String getPlay_url() {
            return play_url;
        }

        public String getSource_url() {
            return source_url;
        }
    }
}
