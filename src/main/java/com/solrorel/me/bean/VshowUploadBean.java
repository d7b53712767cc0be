package com.solrorel.me.bean;

/**
 * Reply of a file upload: the URL the file is served from.
 */
public class VshowUploadBean extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * The served URL is returned as the reply gives it.
         */
        private String source_url;

        public String getSource_url() {
            return source_url;
        }
    }
}
