/*
 * The body holds the newest version and a force_upgrade value, both strings, the forced and normal
 * update texts, a guide rate, the sys_diamond switch and a LoginInfo. None of the classes has
 * setters, so each value stays at its default until it is filled from outside.
 */
package com.solrorel.me.bean;

/**
 * Reply of the start-up call: the newest version, update texts, the session state and switches.
 */
public class StartUpBean extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String version;
        /**
         * A string, not a boolean, so callers compare its text.
         */
        private String force_upgrade;
        private String force_description;
        private String normal_description;
        private String guide_rate;
        private boolean sys_diamond;
        private LoginInfo login_info;

        public String getVersion() {
            return version;
        }

        public String getForce_upgrade() {
            return force_upgrade;
        }

        public String getForce_description() {
            return force_description;
        }

        public String getNormal_description() {
            return normal_description;
        }

        public String getGuide_rate() {
            return guide_rate;
        }

        /**
         * Returns a primitive boolean that is false unless set from outside.
         */
        public boolean getSys_diamond() {
            return sys_diamond;
        }

        public LoginInfo getLogin_info() {
            return login_info;
        }
    }

    public static class LoginInfo {
        /**
         * An int that defaults to 0. login_info itself may be null, so callers must check it
         * before reading is_login.
         */
        private int is_login;

        public int getIs_login() {
            return is_login;
        }
    }
}
