package com.solrorel.me.bean;

/**
 * Reply of a login: the body names the user the server signed in.
 */
public class BaseBeanLogin extends BaseBean {
    /**
     * Check getHead().isSuccess() before reading the body. The class does not link the two.
     */
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String uid;
        private String username;
        private String photo;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
