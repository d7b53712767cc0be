/*
 * Holds one live-room message: its type, room id, level, text, the sending user as a
 * LiveMsgUserInfo and a Content with the type-specific fields. Setters exist for the type, room,
 * text, sender and content, and for a few Content fields, so a message can be changed or assembled
 * after it is read. Level and most Content fields have only getters.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * One message of a live room's IM channel; type tells comment, gift, follow, system and the others
 * apart.
 */
public class LiveMsgInfo {
    private String type;
    private String roomId;
    private String level;
    private String msg;
    private LiveMsgUserInfo user_info;
    /**
     * Content gathers the fields of every message type in one class, so any field that a given
     * message does not fill stays null.
     */
    private Content content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public LiveMsgUserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(LiveMsgUserInfo user_info) {
        this.user_info = user_info;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public static class Content {
        private String comment;
        private String id;
        private String ct;
        private String gift_url;
        /**
         * This msg is separate from the message-level msg above, and only that outer one has a
         * setter.
         */
        private String msg;
        private String user_count;
        /**
         * Entries share the sender's type, LiveMsgUserInfo. user_count is kept as its own string
         * beside the list and is never derived from the list's size, so the two can disagree.
         */
        private List<LiveMsgUserInfo> user_list;
        private String viewer;
        private String gift;
        private String fire;
        private String duration;

        public String getComment() {
            return comment;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public String getId() {
            return id;
        }

        public String getCt() {
            return ct;
        }

        public String getGift_url() {
            return gift_url;
        }

        public void setGift_url(String gift_url) {
            this.gift_url = gift_url;
        }

        public String getMsg() {
            return msg;
        }

        public String getUser_count() {
            return user_count;
        }

        public void setUser_count(String user_count) {
            this.user_count = user_count;
        }

        public List<LiveMsgUserInfo> getUser_list() {
            return user_list;
        }

        public void setUser_list(List<LiveMsgUserInfo> user_list) {
            this.user_list = user_list;
        }

        public String getViewer() {
            return viewer;
        }

        public String getGift() {
            return gift;
        }

        public String getFire() {
            return fire;
        }

        public String getDuration() {
            return duration;
        }
    }
}
