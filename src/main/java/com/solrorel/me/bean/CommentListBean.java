/*
 * Reply holding a video's comments as a list. Each comment has its author, text and creation time,
 * an optional Reply naming the user it answers, and a list of mentioned users. Unlike the other
 * replies, Comment and Reply have full constructors, so a comment can be built in code as well as
 * parsed.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of a video's comment list.
 */
public class CommentListBean extends BaseBean {
    private List<Comment> body;

    public List<Comment> getBody() {
        return body;
    }

    /**
     * One comment; reply_to names the user it answers, at_user the users it mentions.
     */
    public static class Comment {
        private String c_id;
        private String user_id;
        private String user_name;
        private String user_icon;
        private String comment;
        /**
         * The creation time stays the string the server sent; nothing here parses it.
         */
        private String create_time;
        /**
         * Null when the comment answers nobody or the reply leaves the field out, so check it
         * before reading the name.
         */
        private Reply reply_to;
        /**
         * May be null or empty, and callers that iterate it should check for both.
         */
        private List<AtUserVideo> at_user;

        public Comment(String c_id, String user_id, String user_name, String user_icon, String comment,
                String create_time, Reply reply_to, List<AtUserVideo> at_user) {
            this.c_id = c_id;
            this.user_id = user_id;
            this.user_name = user_name;
            this.user_icon = user_icon;
            this.comment = comment;
            this.create_time = create_time;
            this.reply_to = reply_to;
            this.at_user = at_user;
        }

        public String getC_id() {
            return c_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_icon() {
            return user_icon;
        }

        public String getComment() {
            return comment;
        }

        public String getCreate_time() {
            return create_time;
        }

        public Reply getReply_to() {
            return reply_to;
        }

        public List<AtUserVideo> getAt_user() {
            return at_user;
        }
    }

    public static class Reply {
        private String user_name;
        private String user_id;

        /**
         * Note the argument order: the name comes first, then the id, which is the reverse of
         * Comment's user_id, user_name order.
         */
        public Reply(String user_name, String user_id) {
            this.user_name = user_name;
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getUser_id() {
            return user_id;
        }
    }

    /**
     * A user the comment mentions.
     */
    public static class AtUserVideo extends Reply {
        /**
         * AtUserVideo adds no field or behaviour of its own; as a subclass it carries the same
         * name and id and can be passed wherever a Reply is expected.
         */
        public AtUserVideo(String user_name, String user_id) {
            super(user_name, user_id);
        }
    }
}
