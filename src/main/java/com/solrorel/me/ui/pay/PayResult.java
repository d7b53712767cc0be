/*
 * Pairs a numeric payment response code with a message; a response of 0 counts as success and any
 * other value as failure.
 */
package com.solrorel.me.ui.pay;

public class PayResult {

    private int mResponse;
    private String mMessage;

    public PayResult(int response, String message) {
        mResponse = response;
        // A null, empty or whitespace-only message falls back to the text IPay.getResponseDesc
        // gives for the code.
        if (message == null || message.trim().length() == 0) {
            mMessage = IPay.getResponseDesc(response);
        } else {
            mMessage = message + " (response:)";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "PayResult: " + getMessage();
    }
}
