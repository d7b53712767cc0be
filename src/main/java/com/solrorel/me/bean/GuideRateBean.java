/*
 * Reply whose body wraps one more object, info, which holds the three texts of the rate guide: the
 * first view's text and two button labels.
 */
package com.solrorel.me.bean;

/**
 * Reply with the texts of the rate-the-app guide.
 */
public class GuideRateBean extends BaseBean {
    private GuideRateBody body;

    public GuideRateBody getBody() {
        return body;
    }

    public static class GuideRateBody {
        /**
         * The texts sit two levels deep, reached through getBody().getInfo(), and either level is
         * null when the reply leaves it out.
         */
        private GuideRate info;

        public GuideRate getInfo() {
            return info;
        }
    }

    public static class GuideRate {
        private String firstview;
        private String buttona;
        private String buttonb;

        public String getFirstview() {
            return firstview;
        }

        public String getButtona() {
            return buttona;
        }

        public String getButtonb() {
            return buttonb;
        }
    }
}
