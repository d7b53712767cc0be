package com.solrorel.me.bean;

/**
 * Reply that opens a private-letter dialog with a user and names its id.
 */
public class DialogBean extends BaseBean {
    private Dialog body;

    public Dialog getBody() {
        return body;
    }

    public static class Dialog {
        /**
         * The only field. The id is kept as the string sent.
         */
        private String dialog_id;

        public String getDialog_id() {
            return dialog_id;
        }
    }
}
