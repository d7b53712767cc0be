/*
 * Keeps product details and purchases in two maps keyed by SKU, where a later entry with the same
 * SKU replaces the earlier one; the package-private add methods fill it and the public getters
 * read it.
 */
package com.solrorel.me.ui.pay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProPayInfo {
    private Map<String, ProductDetails> mSkuMap = new HashMap<String, ProductDetails>();
    private Map<String, PurchaseInfo> mPurchaseMap = new HashMap<String, PurchaseInfo>();

    ProPayInfo() {
    }

    public ProductDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public PurchaseInfo getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public boolean hasDetails(String sku) {
        return mSkuMap.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        if (mPurchaseMap.containsKey(sku)) mPurchaseMap.remove(sku);
    }

    /**
     * Returns a new list copied from the key set, so changing the list does not touch the map; the
     * order follows HashMap iteration and is not fixed.
     */
    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    List<PurchaseInfo> getAllPurchases() {
        return new ArrayList<PurchaseInfo>(mPurchaseMap.values());
    }

    void addSkuDetails(ProductDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(PurchaseInfo p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
