package com.solrorel.me.ui.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service describes it (its JSON details); ProPayInfo keys it by SKU.
 */
public class ProductDetails {
    private final String mSku;

    public ProductDetails(String json) throws JSONException {
        mSku = new JSONObject(json).optString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
