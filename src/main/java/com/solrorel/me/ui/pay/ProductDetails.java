package com.solrorel.me.ui.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service describes it (its JSON details); ProPayInfo keys it by SKU.
 */
public class ProductDetails {
    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    /**
     * Malformed JSON throws JSONException. A missing field becomes an empty string, not null.
     */
    public ProductDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }
}
