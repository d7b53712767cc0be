package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's in-app billing service (bound with the action
 * "com.android.vending.billing.InAppBillingService.BIND"). Billing is not rebuilt and nobody pays here:
 * the store sells only the products a test puts on sale, every purchase of one ends as cancelled by the
 * user, and the only owned items are those a test's own call sets with setPurchase.
 */
public class InAppBillingService extends Service {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Product id to its details (JSON text), as the store lists it. */
    private static final Map<String, String> PRODUCTS = new LinkedHashMap<>();
    /** Product id to {purchase data, signature} of what the device owns. */
    private static final Map<String, String[]> OWNED = new LinkedHashMap<>();

    private final Store store = new Store();

    /** Puts a product on sale (for a test). */
    public static synchronized void addProduct(String sku, String title, String price) {
        try {
            PRODUCTS.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
                    .put("price", price).put("description", title).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Marks a product as owned with the given purchase data and signature (only a test does this). */
    public static synchronized void setPurchase(String sku, String purchaseData, String signature) {
        OWNED.put(sku, new String[]{purchaseData, signature});
    }

    public static synchronized void reset() {
        PRODUCTS.clear();
        OWNED.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return store;
    }

    /** The store's answers. */
    public static class Store extends IInAppBillingService.Stub {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Every api version and type gets RESULT_OK here, unlike the Play Store, which answers
            // by what it supports.
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            synchronized (InAppBillingService.class) {
                // The type is not checked, so a subscription request lists in-app products too,
                // unlike the store, which lists by type.
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    if (PRODUCTS.containsKey(sku)) {
                        details.add(PRODUCTS.get(sku));
                    }
                }
            }
            Bundle answer = response(RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            synchronized (InAppBillingService.class) {
                if (OWNED.containsKey(sku)) {
                    return response(RESULT_ITEM_ALREADY_OWNED);
                }
                return response(PRODUCTS.containsKey(sku) ? RESULT_USER_CANCELED : RESULT_ITEM_UNAVAILABLE);
            }
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (InAppBillingService.class) {
                // continuationToken and type are ignored, and every owned item comes in one
                // answer, unlike the store, which may page its list with a continuation token.
                for (Map.Entry<String, String[]> owned : OWNED.entrySet()) {
                    skus.add(owned.getKey());
                    data.add(owned.getValue()[0]);
                    signatures.add(owned.getValue()[1]);
                }
            }
            Bundle answer = response(RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (InAppBillingService.class) {
                for (Map.Entry<String, String[]> owned : OWNED.entrySet()) {
                    if (purchaseToken != null && purchaseToken.equals(token(owned.getValue()[0]))) {
                        OWNED.remove(owned.getKey());
                        return RESULT_OK;
                    }
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }

        private static String token(String purchaseData) {
            try {
                JSONObject purchase = new JSONObject(purchaseData);
                return purchase.optString("purchaseToken", purchase.optString("token"));
            } catch (JSONException e) {
                return null;
            }
        }

        private static Bundle response(int code) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", code);
            return bundle;
        }
    }
}
