package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply of the gift sending rule: how many diamonds a gift costs.
 */
public class SendGiftRuleBean extends BaseBean {
    private List<SendGiftRuleInfo> body;

    public List<SendGiftRuleInfo> getBody() {
        return body;
    }

    public static class SendGiftRuleInfo {
        /**
         * Both counts come as strings; parse them before working out a price.
         */
        private String diamond;
        private String gift;

        public String getDiamond() {
            return diamond;
        }

        public String getGift() {
            return gift;
        }
    }
}
