/*
 * Models a response whose body is a list of ChallengeBean entries, each a Serializable set of
 * strings named tittle, person, count, description, user_icon, user_name and diamond. Only getters
 * exist, so body and entries are read-only through this class's methods. Numeric-looking values
 * such as count and diamond stay strings.
 */
package com.solrorel.me.bean;

import java.io.Serializable;
import java.util.List;

public class ChallengeTopicsBean extends BaseBean {
    private List<ChallengeBean> body;

    public List<ChallengeBean> getBody() {
        return body;
    }

    public static class ChallengeBean implements Serializable {
        private String tittle;
        private String person;
        private String count;
        private String description;
        private String user_icon;
        private String user_name;
        private String diamond;

        public String getTittle() {
            return tittle;
        }

        public String getPerson() {
            return person;
        }

        public String getCount() {
            return count;
        }

        public String getDescription() {
            return description;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getDiamond() {
            return diamond;
        }
    }
}
