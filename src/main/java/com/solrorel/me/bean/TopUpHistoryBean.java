/*
 * Wraps the list of top-up records, whose diamond, type and create_time are strings with getters
 * only. getBody gives null if no list was set.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the user's diamond top-ups.
 */
public class TopUpHistoryBean extends BaseBean {
    private List<TopUpHistory> body;

    public List<TopUpHistory> getBody() {
        return body;
    }

    public static class TopUpHistory {
        private String diamond;
        private String type;
        private String create_time;

        public String getDiamond() {
            return diamond;
        }

        public String getType() {
            return type;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
