/*
 * BaseBean wrapper holding one lovecard_num string in its body. Constructors build it empty, from
 * a Head passed to BaseBean, or from a ready body; toString prints the body and the inherited
 * head.
 */
package com.solrorel.me.bean;

public class LovecardCountBean extends BaseBean {
    public LovecardCountBean() {
        super();
    }

    public LovecardCountBean(Head head) {
        super(head);
    }

    /**
     * Calls the no-argument BaseBean constructor, so head is left as that constructor sets it.
     */
    public LovecardCountBean(LovecardCount body) {
        super();
        this.body = body;
    }

    @Override
    public String toString() {
        return "LovecardCountBean [body=" + body + ", head=" + head + "]";
    }

    public static class LovecardCount {
        public LovecardCount() {
            super();
        }

        public LovecardCount(String lovecard_num) {
            super();
            this.lovecard_num = lovecard_num;
        }

        private String lovecard_num;

        public String getLovecard_num() {
            return lovecard_num;
        }

        public void setLovecard_num(String lovecard_num) {
            this.lovecard_num = lovecard_num;
        }

        @Override
        public String toString() {
            return "LovecardCount [lovecard_num=" + lovecard_num + "]";
        }
    }

    /**
     * Declared after the nested class; null until set through the body constructor or setBody.
     */
    private LovecardCount body;

    public LovecardCount getBody() {
        return body;
    }

    public void setBody(LovecardCount body) {
        this.body = body;
    }
}
