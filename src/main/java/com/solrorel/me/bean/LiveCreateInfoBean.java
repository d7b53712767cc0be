/*
 * Wraps the result of creating a live room: a BaseBean whose body holds green_live, room_id and
 * publis_url as strings. The body and two of its fields can be read and replaced.
 */
package com.solrorel.me.bean;

public class LiveCreateInfoBean extends BaseBean {
    private LiveCreateInfo body;

    public LiveCreateInfo getBody() {
        return body;
    }
    public void setBody(LiveCreateInfo body) {
        this.body = body;
    }

    public static class LiveCreateInfo {
        /**
         * Has a getter but no setter, so nothing in this class assigns it, unlike room_id and
         * publis_url.
         */
        private String green_live;
        private String room_id;
        private String publis_url;

        public String getGreen_live() {
            return green_live;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public String getPublis_url() {
            return publis_url;
        }
        public void setPublis_url(String publis_url) {
            this.publis_url = publis_url;
        }
    }
}
