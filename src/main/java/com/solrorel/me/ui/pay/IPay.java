/*
 * Wraps the store's billing service: startSetup binds it and reports whether in-app products are
 * supported, and every other call needs that connection first, since it calls the bound service
 * directly. queryInventoryAsync and consumeAsync make their service calls on a new thread and post
 * the answer to the main thread. launchPurchaseFlow stores a request code and listener, which
 * handleActivityResult takes and clears so each purchase is answered once. Results reach callers
 * as PayResult with either a store response code or a negative helper code, and purchase data
 * counts only after verifyPurchase; dispose unbinds and drops the pending listener.
 */
package com.solrorel.me.ui.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's in-app billing helper (Google Play In-app Billing v3, through the store's
 * IInAppBillingService): it sets up, lists the products and the owned purchases, buys through the
 * store's buy screen and consumes a purchase. A purchase counts only when its signature checks out
 * against the app's public key.
 */
public class IPay {
    /**
     * Codes 0 and up come from the store; the negative codes below are the helper's own, each one
     * less than the last, which getResponseDesc relies on.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    /**
     * Indexed by store response code: entry n describes code n.
     */
    private static final String[] RESPONSE_DESC = {"0:OK", "1:User Canceled", "2:Service Unavailable",
            "3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
            "7:Item Already Owned", "8:Item not owned"};
    /**
     * Indexed by -1001 minus the code, so -1001 is entry 0 and -1006 entry 5.
     */
    private static final String[] HELPER_DESC = {"-1001:Remote exception during initialization",
            "-1002:Bad response received", "-1003:Purchase signature verification failed",
            "-1004:Send intent failed", "-1005:User cancelled", "-1006:Unknown purchase response"};
    /**
     * The product type passed to each service call here.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private final String publicKey;
    /**
     * The async calls post their listener callbacks through this handler, so listeners run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the connection comes up; cleared on disconnect and in dispose.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Set by launchPurchaseFlow and matched in handleActivityResult.
     */
    private int requestCode;
    /**
     * Non-null only while a buy screen is pending; handleActivityResult clears it.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IPay(Context context, String base64PublicKey) {
        // The application context keeps the helper and its binding from holding the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        // Examples: 4 gives "4:Item unavailable"; -1003 gives helper = -1001 - (-1003) = 2,
        // "-1003:Purchase signature verification failed"; 9 gives "9:Unknown" and -1007 gives
        // "-1007:Unknown".
        int helper = IABHELPER_REMOTE_EXCEPTION - code;
        return helper >= 0 && helper < HELPER_DESC.length ? HELPER_DESC[helper] : code + ":Unknown";
    }

    /**
     * Binds the store's billing service and asks whether it sells in-app products.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable so a null binder reports failure.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        // Asks about billing API version 3, the one each call in this class uses.
                        response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Android runs onServiceConnected on the main thread, so the setup listener hears
                // there.
                listener.onIabSetupFinished(new PayResult(response, null));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when nothing answers the intent, such as a device without the
        // store; then setup fails at once and no connection is kept to unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new PayResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null));
        }
    }

    public void dispose() {
        // The connection is null when setup never bound, so unbindService is only called for a
        // made binding.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        // With the listener gone, a late buy result is ignored by handleActivityResult.
        purchaseListener = null;
    }

    /**
     * Owned purchases whose signature checks out and, when asked, the details of those and of the
     * given products; the listener hears on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // The service calls block, so each query gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The default result, replaced if queryInventory throws.
                PayResult result = new PayResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                ProPayInfo inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (PayException e) {
                    result = e.getResult();
                }
                final PayResult finalResult = result;
                final ProPayInfo finalInventory = inventory;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    private ProPayInfo queryInventory(boolean querySkuDetails, List<String> moreSkus) throws PayException {
        ProPayInfo inventory = new ProPayInfo();
        try {
            // A null continuation token asks for the first page of owned purchases, and only that
            // page is read.
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, null);
            // Throws with the store's own code when the response is not OK.
            checkResponse(owned);
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists run in parallel: signature i belongs to data i. A null
            // data list means nothing is owned.
            for (int i = 0; data != null && i < data.size(); i++) {
                // A purchase whose signature fails is skipped without an error.
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new PurchaseInfo(data.get(i), signatures.get(i)));
                }
            }
            if (querySkuDetails) {
                // Owned SKUs first, then the extra ones without duplicates: owned [a] and extra
                // [a, b] give [a, b].
                ArrayList<String> skus = new ArrayList<>(inventory.getAllOwnedSkus());
                for (String sku : moreSkus) {
                    if (!skus.contains(sku)) {
                        skus.add(sku);
                    }
                }
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
                checkResponse(details);
                // A missing DETAILS_LIST throws NullPointerException, reported below as a bad
                // response.
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inventory.addSkuDetails(new ProductDetails(json));
                }
            }
        } catch (RemoteException e) {
            throw new PayException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException | NullPointerException e) {
            throw new PayException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    private static void checkResponse(Bundle bundle) throws PayException {
        // A bundle without a response code counts as OK.
        int response = bundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new PayException(response, null);
        }
    }

    /**
     * Opens the store's buy screen; its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData travels with the purchase and comes back inside its purchase data.
            Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new PayResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // Stored only once a buy intent exists, so a launch that fails answers its listener
            // here and never through handleActivityResult.
            this.requestCode = requestCode;
            purchaseListener = listener;
            // The result arrives in the activity's onActivityResult with this request code.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new PayResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new PayResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * The buy screen's result: a purchase goes to the listener only when its signature checks out.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False for other request codes or when nothing is pending, such as after dispose or a
        // second delivery.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before calling, so the listener runs at most once per purchase.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new PayResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // As with bundles, a missing response code counts as OK.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                // An unverified purchase is reported as a failure with no purchase.
                if (!verifyPurchase(purchaseData, signature)) {
                    listener.onIabPurchaseFinished(new PayResult(IABHELPER_VERIFICATION_FAILED, null), null);
                } else {
                    listener.onIabPurchaseFinished(new PayResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                            new PurchaseInfo(purchaseData, signature));
                }
            } catch (JSONException e) {
                // Thrown when the PurchaseInfo constructor cannot parse the purchase data.
                listener.onIabPurchaseFinished(new PayResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The screen finished but the store reported an error, so the store's own code is
            // passed on.
            listener.onIabPurchaseFinished(new PayResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new PayResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new PayResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, null), null);
        }
        return true;
    }

    /**
     * Uses up a purchase, so the product can be bought again; the listener hears on the main thread.
     */
    public void consumeAsync(final PurchaseInfo purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // The purchase token from the purchase data names what to consume.
                    response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final PayResult result = new PayResult(response, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * SHA1withRSA over the purchase data with the app's public key. A missing key, data or
     * signature, or a key that does not decode, never verifies.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // Any missing piece fails verification without trying the key.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is Base64 of an X.509-encoded RSA public key, decoded on each call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(PayResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(PayResult result, ProPayInfo inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(PayResult result, PurchaseInfo purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PurchaseInfo purchase, PayResult result);
    }
}
