/*
 * The body lists GiftRechargeInfo rules, each giving tcharge, diamond and coins as strings plus a
 * phoneRechargeRule flag. With no setters, that flag is false unless it is set from outside; it is
 * not derived from which of the amounts are present.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing what the user's gifts can be exchanged for: phone credit (tcharge) or diamonds.
 */
public class PhoneRecargeRuleBean extends BaseBean {
    private List<GiftRechargeInfo> body;

    public List<GiftRechargeInfo> getBody() {
        return body;
    }

    public static class GiftRechargeInfo {
        private String tcharge;
        private String diamond;
        private String coins;
        private boolean phoneRechargeRule;

        public String getTcharge() {
            return tcharge;
        }

        public String getDiamond() {
            return diamond;
        }

        public String getCoins() {
            return coins;
        }

        public boolean isPhoneRechargeRule() {
            return phoneRechargeRule;
        }
    }
}
