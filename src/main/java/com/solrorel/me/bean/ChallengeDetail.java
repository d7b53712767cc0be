/*
 * Holds a challenge's details as strings: creator id, duration, begin and end times, reward rule,
 * description, rank, diamond pool, status and distance time. It also holds a UserInfo in
 * create_uname and a list of TopUser entries. Only rank has a setter; every other value is
 * read-only through this class's methods. The outer class and both nested classes implement
 * Serializable, so Java serialization can reach the nested objects without failing on their types.
 */
package com.solrorel.me.bean;

import java.io.Serializable;
import java.util.List;

public class ChallengeDetail implements Serializable {
    private String create_uid;
    private String duration;
    private String begin_time;
    private String end_time;
    private String reward_rule;
    private String description;
    private String rank;
    private String diamond_pool;
    private String status;
    private String distance_time;
    private UserInfo create_uname;
    /**
     * No setter exists, and the getter returns the stored list itself, so callers that modify it
     * modify this object's list.
     */
    private List<TopUser> top_user;

    public List<TopUser> getTop_user() {
        return top_user;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRank() {
        return rank;
    }

    public String getCreate_uid() {
        return create_uid;
    }

    public String getDuration() {
        return duration;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getReward_rule() {
        return reward_rule;
    }

    public String getDiamond_pool() {
        return diamond_pool;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getDistance_time() {
        return distance_time;
    }

    public UserInfo getCreate_uname() {
        return create_uname;
    }

    /**
     * Every field is a string, including love_count, create_time and is_followed, and only getters
     * are declared.
     */
    public static class UserInfo implements Serializable{
        private String u_id;
        private String name;
        private String gender;
        private String icon_x_x;
        private String icon_origin;
        private String love_count;
        private String intro;
        private String create_time;
        private String is_followed;

        public String getU_id() {
            return u_id;
        }

        public String getName() {
            return name;
        }

        public String getGender() {
            return gender;
        }

        public String getIcon_x_x() {
            return icon_x_x;
        }

        public String getIcon_origin() {
            return icon_origin;
        }

        public String getLove_count() {
            return love_count;
        }

        public String getIntro() {
            return intro;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getIs_followed() {
            return is_followed;
        }
    }
    /**
     * Must stay Serializable along with the outer class, since top_user holds these objects.
     */
    public static class TopUser implements Serializable{
        private String approve;
        private String name;
        private String user_icon;

        public String getName() {
            return name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public String getApprove() {
            return approve;
        }
    }
}
