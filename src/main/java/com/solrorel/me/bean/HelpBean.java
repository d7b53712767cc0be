/*
 * Holds the help page reply as a small read-only tree. The body leads to one Banner, with its
 * cover picture, video picture and video address, and to a list of QList question groups, each
 * with a guide tag and a type. No class here has setters or a constructor that sets fields, so
 * each field stays null until it is filled from outside, and any getter may return null.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of the help page: a banner video and the list of question groups.
 */
public class HelpBean extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private Banner banner;
        private List<QList> qlist;

        public Banner getBanner() {
            return banner;
        }

        public List<QList> getQlist() {
            return qlist;
        }
    }

    public static class Banner {
        private String cover_pic;
        private String video_pic;
        private String video_url;

        public String getCover_pic() {
            return cover_pic;
        }

        public String getVideo_pic() {
            return video_pic;
        }

        public String getVideo_url() {
            return video_url;
        }
    }

    public static class QList {
        private String guide_tag;
        private String type;

        public String getGuide_tag() {
            return guide_tag;
        }

        public String getType() {
            return type;
        }
    }
}
