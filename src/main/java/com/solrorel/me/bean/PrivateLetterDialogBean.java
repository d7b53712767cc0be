/*
 * The reply's body holds one PrivateLetterListBean per dialog, identified by dialog_id. Each
 * carries the other user's id, name and icon, the latest letter's content and send time, and an
 * unread count. Content, send time and unread count have setters, so a row can be changed in place
 * after the reply is read, while the identity fields cannot.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the user's private-letter dialogs.
 */
public class PrivateLetterDialogBean extends BaseBean {
    private List<PrivateLetterListBean> body;

    public List<PrivateLetterListBean> getBody() {
        return body;
    }

    /**
     * One dialog with its latest letter; checked is view state.
     */
    public static class PrivateLetterListBean {
        private String dialog_id;
        private String u_id;
        private String name;
        private String icon;
        private String content;
        private String send_time;
        /**
         * Kept as text, so any arithmetic on the count has to parse it first.
         */
        private String unread_count;
        /**
         * False for every dialog read from the reply; it changes only through setChecked.
         */
        private boolean checked;

        public String getDialog_id() {
            return dialog_id;
        }

        public String getU_id() {
            return u_id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSend_time() {
            return send_time;
        }

        public void setSend_time(String send_time) {
            this.send_time = send_time;
        }

        public String getUnread_count() {
            return unread_count;
        }

        public void setUnread_count(String unread_count) {
            this.unread_count = unread_count;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
