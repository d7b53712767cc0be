package com.solrorel.me.ui.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its purchase data JSON and the store's signature
 * of it, which IPay checks before the purchase counts and which the server checks again.
 */
public class PurchaseInfo {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mToken;

    public PurchaseInfo(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // The exact string is kept because the signature covers it byte for byte; rebuilding it
        // from the JSONObject could change the bytes.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Missing fields become empty strings, so an empty token is possible.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
