package com.solrorel.me.bean;

/**
 * The server's reply envelope {"head":{"status","msg"},"body":...}; subclasses add a typed body.
 * Status 0 is success and status 100 means the request needs a logged-in user.
 */
public class BaseBean {
    /**
     * Public, but also read through getHead. If it is null, getHead().isSuccess() throws a
     * NullPointerException.
     */
    public Head head;

    public BaseBean() {
    }

    public BaseBean(Head head) {
        this.head = head;
    }

    public Head getHead() {
        return head;
    }

    public static class Head {
        public int status;
        public String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }

        /**
         * Any non-zero status is a failure, not only 100.
         */
        public boolean isSuccess() {
            return status == 0;
        }

        /**
         * 100 is also a failure, so isSuccess() is false here.
         */
        public boolean isUnLogin() {
            return status == 100;
        }

        @Override
        public String toString() {
            return "Head [status=" + status + ", msg=" + msg + "]";
        }
    }
}
