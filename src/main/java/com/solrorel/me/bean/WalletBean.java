package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of the wallet: the user's diamonds and the payment options.
 */
public class WalletBean extends BaseBean {
    private List<WalletInfo> body;

    public List<WalletInfo> getBody() {
        return body;
    }

    public static class WalletInfo {
        /**
         * diamond is a String, so callers parse it before any arithmetic.
         */
        private String diamond;
        private String payId;

        public String getDiamond() {
            return diamond;
        }

        public String getPayId() {
            return payId;
        }
    }
}
