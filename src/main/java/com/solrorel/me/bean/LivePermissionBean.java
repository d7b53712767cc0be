/*
 * BaseBean wrapper whose body exposes a single string named live through a getter; no setter is
 * defined for the body or the field.
 */
package com.solrorel.me.bean;

public class LivePermissionBean extends BaseBean {
    private LivePermission body;

    public LivePermission getBody() {
        return body;
    }

    public static class LivePermission {
        private String live;

        public String getLive() {
            return live;
        }
    }
}
