package com.solrorel.me.ui.pay;

import org.json.JSONException;

/**
 * One purchase as the billing service reports it (its purchase data JSON, which names the product
 * by the same productId as the product's details); ProPayInfo keys it by SKU. It is data only:
 * whether a purchase is genuine is for the server to check.
 */
public class PurchaseInfo extends ProductDetails {

    public PurchaseInfo(String json) throws JSONException {
        super(json);
    }
}
