package com.solrorel.me.ui.pay;

/**
 * The billing helper's side of the pay classes: the in-app billing response codes and the text
 * that PayResult shows for a code that comes without a message.
 */
public final class IPay {
    private static final String[] RESPONSE_DESC = {"0:OK", "1:User Canceled", "2:Service Unavailable",
            "3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
            "7:Item Already Owned", "8:Item not owned"};

    private IPay() {
    }

    public static String getResponseDesc(int code) {
        return code >= 0 && code < RESPONSE_DESC.length ? RESPONSE_DESC[code] : code + ":Unknown";
    }
}
