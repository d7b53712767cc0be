/*
 * Reply whose body lists blocked users by id, name and icon. Fields are filled only by parsing,
 * and the list stays null when the reply carries none.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the users the logged-in user has blocked.
 */
public class BlackListBean extends BaseBean {
    private List<BlackInfo> body;

    public List<BlackInfo> getBody() {
        return body;
    }

    public static class BlackInfo {
        private String u_id;
        private String user_name;
        private String user_icon;

        public String getU_id() {
            return u_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_icon() {
            return user_icon;
        }
    }
}
