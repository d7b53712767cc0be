/*
 * Parsed server reply for an activity ranking page. Its body pairs one ActivityInfo, which
 * describes the activity's image, video and share page, with the list of ranked users. The classes
 * have no setters and no constructors taking values, so every field is filled only by parsing the
 * reply; a field the reply omits stays null, or 0 for numbers.
 */
package com.solrorel.me.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the activity ranking page: the activity banner and its ranked users.
 */
public class ActivityRankBean extends BaseBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private ActivityInfo activityInfo;
        /**
         * The list keeps the order it has in the reply; it is null when the reply carries no list.
         */
        private ArrayList<RankInfo> rankInfo;

        public ActivityInfo getActivityInfo() {
            return activityInfo;
        }

        public ArrayList<RankInfo> getRankInfo() {
            return rankInfo;
        }
    }

    public static class ActivityInfo {
        private String title;
        private String description;
        private String img_url;
        /**
         * Image width and height are ints as the reply gives them and are 0 when absent, so any
         * ratio computed from them must guard against dividing by 0.
         */
        private int img_width;
        private int img_height;
        private String video_url;
        private int video_width;
        private int video_height;
        private String share_page;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImg_url() {
            return img_url;
        }

        public int getImg_width() {
            return img_width;
        }

        public int getImg_height() {
            return img_height;
        }

        public String getVideo_url() {
            return video_url;
        }

        public int getVideo_width() {
            return video_width;
        }

        public int getVideo_height() {
            return video_height;
        }

        public String getShare_page() {
            return share_page;
        }
    }

    public static class RankInfo {
        private String u_id;
        private String name;
        private String user_icon;

        public String getU_id() {
            return u_id;
        }

        public String getName() {
            return name;
        }

        public String getUser_icon() {
            return user_icon;
        }
    }
}
