/*
 * Describes the user a live-room message comes from by id, name and picture, plus two flags,
 * is_follow and is_rec. Every field except is_rec has a setter, so these can be changed after the
 * message is read.
 */
package com.solrorel.me.bean;

/**
 * The user a live-room message comes from.
 */
public class LiveMsgUserInfo {
    private String u_id;
    private String user_name;
    private String user_pic;
    /**
     * Both flags are strings, not booleans, so callers compare their text.
     */
    private String is_follow;
    private String is_rec;

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public void setUser_pic(String user_pic) {
        this.user_pic = user_pic;
    }

    public String getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(String is_follow) {
        this.is_follow = is_follow;
    }

    public String getIs_rec() {
        return is_rec;
    }
}
