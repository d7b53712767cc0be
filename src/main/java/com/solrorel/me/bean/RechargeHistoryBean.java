/*
 * The body lists RechargeItemBean entries. Each marks its kind with two booleans, phoneRecharge
 * and diamondRecharge, both false by default, and carries the phone number, account number,
 * amount, gifts used, time and a status text, all as strings.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the user's exchanges of gifts: phone credit, diamonds or a bank transfer.
 */
public class RechargeHistoryBean extends BaseBean {
    private List<RechargeItemBean> body;

    public List<RechargeItemBean> getBody() {
        return body;
    }

    public static class RechargeItemBean {
        /**
         * The two flags are independent fields, so an entry can have neither, either or both set;
         * code that picks a layout must choose which to test first.
         */
        private boolean phoneRecharge;
        private boolean diamondRecharge;
        private String phone_number;
        private String account_num;
        private String phone_charge;
        private String use_gift_count;
        private String create_time;
        /**
         * The only status field is this text; it is camelCase, unlike the fields around it, and
         * there is no separate status code.
         */
        private String statusDesc;

        public boolean isPhoneRecharge() {
            return phoneRecharge;
        }

        public boolean isDiamondRecharge() {
            return diamondRecharge;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public String getAccount_num() {
            return account_num;
        }

        public String getPhone_charge() {
            return phone_charge;
        }

        public String getUse_gift_count() {
            return use_gift_count;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getStatusDesc() {
            return statusDesc;
        }
    }
}
