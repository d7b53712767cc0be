/*
 * BaseBean wrapper whose body carries a single URL string; it has only getters, and neither class
 * defines a setter.
 */
package com.solrorel.me.bean;

public class LiveGetUrlBean extends BaseBean {
    private LiveUrl body;

    public LiveUrl getBody() {
        return body;
    }

    public static class LiveUrl {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
