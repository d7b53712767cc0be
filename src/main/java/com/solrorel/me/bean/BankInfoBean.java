/*
 * Reply whose body lists saved bank accounts, each with holder name, account number, bank, branch
 * and phone number. Every field is a string kept as sent, and any the reply omits stays null.
 */
package com.solrorel.me.bean;

import java.util.List;

/**
 * Reply listing the bank accounts the user saved for reward payouts.
 */
public class BankInfoBean extends BaseBean {
    private List<BankInfo> body;

    public List<BankInfo> getBody() {
        return body;
    }

    public static class BankInfo {
        private String id;
        private String account_name;
        private String account_number;
        private String bank_name;
        private String branch;
        private String phone_number;

        public String getId() {
            return id;
        }

        public String getAccount_name() {
            return account_name;
        }

        /**
         * Because the number is a string rather than a numeric type, leading zeros and long digit
         * runs stay intact.
         */
        public String getAccount_number() {
            return account_number;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getBranch() {
            return branch;
        }

        public String getPhone_number() {
            return phone_number;
        }
    }
}
