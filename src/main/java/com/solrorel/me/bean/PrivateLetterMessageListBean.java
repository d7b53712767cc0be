package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the letters of one private-letter dialog.
 */
public class PrivateLetterMessageListBean extends BaseBean {
    private List<PrivateLetterMessageBean> body;

    public List<PrivateLetterMessageBean> getBody() {
        return body;
    }

    /**
     * One letter; type "0" is a letter the user sent. An inner class: the chat screen makes the letter
     * it sends through a list instance.
     */
    public class PrivateLetterMessageBean {
        /**
         * Being non-static, each letter holds a reference to the list object it was made through.
         */
        private String type;
        private String u_id;
        private String content;
        private String create_time;
        private boolean checked;

        /**
         * This must be called on a list instance, e.g. list.new PrivateLetterMessageBean("0", uid,
         * text, time, false) for a letter the user sends.
         */
        public PrivateLetterMessageBean(String type, String u_id, String content, String create_time,
                boolean checked) {
            this.type = type;
            this.u_id = u_id;
            this.content = content;
            this.create_time = create_time;
            this.checked = checked;
        }

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
