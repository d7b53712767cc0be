/*
 * Checked exception that carries a PayResult; every constructor either takes a result or builds
 * one from a code and message, and uses that result's message as the exception message, with an
 * optional cause.
 */
package com.solrorel.me.ui.pay;

public class PayException extends Exception {

    PayResult mResult;

    public PayException(PayResult r) {
        this(r, null);
    }

    public PayException(int response, String message) {
        this(new PayResult(response, message));
    }

    public PayException(PayResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public PayException(int response, String message, Exception cause) {
        this(new PayResult(response, message), cause);
    }

    public PayResult getResult() {
        return mResult;
    }
}
