package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the gifts that can be sent in a live room or to a video.
 */
public class LiveGiftInfoBean extends BaseBean {
    private List<LiveGiftInfo> body;

    public List<LiveGiftInfo> getBody() {
        return body;
    }

    /**
     * One gift; res_path is where its animation was unpacked and selected is view state.
     */
    public static class LiveGiftInfo {
        private String identifier;
        private String name;
        /**
         * Price stays a string; parse it before any arithmetic, as "10" < "9" when compared as
         * text.
         */
        private String price;
        private String img_url;
        private String source_url;
        private String method;
        private String res_path;
        private boolean selected;
        /**
         * This is a string flag as the reply sends it, not a boolean, so compare it as text.
         */
        private String is_combo;
        /** A queued send: the combo count and the time that matches the server's answer to it. */
        private String comboCount;
        private String timeStamp;

        public String getIs_combo() {
            return is_combo;
        }

        /**
         * identifier has a setter, unlike the other reply fields, so an entry can be tagged with a
         * gift id on the device.
         */
        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getComboCount() {
            return comboCount;
        }

        public void setComboCount(String comboCount) {
            this.comboCount = comboCount;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getSource_url() {
            return source_url;
        }

        public String getMethod() {
            return method;
        }

        public String getRes_path() {
            return res_path;
        }

        /**
         * This is set once the gift's animation has been unpacked. Until then the getter returns
         * null.
         */
        public void setRes_path(String res_path) {
            this.res_path = res_path;
        }

        public boolean isSelected() {
            return selected;
        }

        /**
         * This is view state only, and it is false on every fresh entry.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
