/*
 * Shows one recharge channel inside RechargeActivity, chosen by the "pay_method" and "pay_id"
 * arguments read in onCreateView. For any method but 4, the server's payment page loads in a
 * WebView with the session cookie. For 4, setupBilling binds the billing helper, showProducts
 * lists the store's products, buy opens the store's buy screen, and credit posts each purchase to
 * the server, consuming it only after the server answers with status 0. The hosting activity must
 * pass billing results to onPayResult and back presses to onBackPressed; onDestroyView releases
 * the helper and the WebView.
 */
package com.solrorel.me.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solrorel.me.R;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.ToastUtils;
import com.solrorel.me.ui.activity.LoginActivity;
import com.solrorel.me.ui.activity.RechargeActivity;
import com.solrorel.me.ui.pay.IPay;
import com.solrorel.me.ui.pay.PayResult;
import com.solrorel.me.ui.pay.ProPayInfo;
import com.solrorel.me.ui.pay.ProductDetails;
import com.solrorel.me.ui.pay.PurchaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值: one payment channel of RechargeActivity ("pay_method" 1 ATM, 2 market, 3 SMS, 4 Google Play;
 * "pay_id" the wallet's payment id). ATM, market and SMS pay on the server's payment page; Google Play
 * sells the diamond products through in-app billing, and the server credits a purchase before it is
 * consumed.
 */
public class RechargeFragment extends Fragment {

    private static final String TAG = "RechargeFragment";
    /**
     * Value of "pay_method" that selects in-app billing instead of the server's payment page.
     */
    private static final int GOOGLE_PAY = 4;
    /**
     * Passed to launchPurchaseFlow; IPay accepts a buy-screen result only when it carries this
     * same code.
     */
    private static final int REQUEST_PURCHASE = 10001;
    /**
     * The app's public key for in-app billing, against which IPay checks each purchase's signature;
     * like the other keys of the app (tools.Constant) it is not in the sources.
     */
    private static final String BILLING_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    private int payMethod;
    private String payId;
    private WebView wv_recharge;
    private TextView tv_recharge_tip;
    private IPay iPay;
    /**
     * Kept in the same order as productAdapter's rows, so a clicked row's position indexes its
     * product directly.
     */
    private final List<ProductDetails> products = new ArrayList<>();
    private ArrayAdapter<String> productAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        // Assumes the fragment was created with an arguments bundle; without one, getArguments()
        // is null.
        payMethod = getArguments().getInt("pay_method");
        payId = getArguments().getString("pay_id");
        wv_recharge = (WebView) view.findViewById(R.id.wv_recharge);
        tv_recharge_tip = (TextView) view.findViewById(R.id.tv_recharge_tip);
        ListView lv_recharge_products = (ListView) view.findViewById(R.id.lv_recharge_products);
        // Checked before the method, so with no payment id neither the store nor the payment page
        // is used.
        if (TextUtils.isEmpty(payId)) {
            // The wallet has not answered yet: there is no account to pay into.
            tv_recharge_tip.setText(R.string.please_retry_later);
        } else if (payMethod == GOOGLE_PAY) {
            wv_recharge.setVisibility(View.GONE);
            // Starts empty; showProducts fills it once the store answers.
            productAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
            lv_recharge_products.setAdapter(productAdapter);
            lv_recharge_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The position is valid here because showProducts adds to products and
                    // productAdapter together.
                    buy(products.get(position));
                }
            });
            setupBilling();
        } else {
            lv_recharge_products.setVisibility(View.GONE);
            // A plain WebViewClient keeps the page's navigation inside this WebView, which is what
            // gives onBackPressed a history to walk.
            wv_recharge.getSettings().setJavaScriptEnabled(true);
            wv_recharge.setWebViewClient(new WebViewClient());
            Map<String, String> headers = new HashMap<>();
            // The session cookie goes with the first request, so the payment page sees the
            // logged-in user.
            headers.put("Cookie", AppSettings.getInstance().getVsuss());
            // Example: method 1 and id "abc" load baseUrl +
            // "/payment/pay?pay_method=1&pay_id=abc".
            wv_recharge.loadUrl(ApiUrls.baseUrl + "/payment/pay?pay_method=" + payMethod + "&pay_id=" + payId, headers);
        }
        return view;
    }

    private void setupBilling() {
        // The tip shows a loading text until setup or the inventory query answers.
        tv_recharge_tip.setText(R.string.load_more_loading);
        iPay = new IPay(getContext(), BILLING_KEY);
        iPay.startSetup(new IPay.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(PayResult result) {
                // Callbacks can arrive after the fragment is detached, when getResources and
                // getString would fail, so each one checks isAdded first.
                if (!isAdded()) {
                    return;
                }
                if (result.isFailure()) {
                    tv_recharge_tip.setText(result.getMessage());
                    return;
                }
                // The products to sell come from a string-array resource.
                List<String> skus = Arrays.asList(getResources().getStringArray(R.array.recharge_google_skus));
                // True asks for product details as well as owned purchases; IPay calls the
                // listener on the main thread.
                iPay.queryInventoryAsync(true, skus, new IPay.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(PayResult result, ProPayInfo inventory) {
                        if (isAdded()) {
                            showProducts(result, inventory, skus);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lists what the store sells of the app's products; a purchase still owned (paid but not yet
     * credited) goes to the server first.
     */
    private void showProducts(PayResult result, ProPayInfo inventory, List<String> skus) {
        // On failure the inventory is null, so returning here keeps the loop from touching it.
        if (result.isFailure()) {
            tv_recharge_tip.setText(result.getMessage());
            return;
        }
        // Both lists are cleared together so row positions stay aligned with products.
        products.clear();
        productAdapter.clear();
        for (String sku : skus) {
            // An owned purchase was paid but not yet consumed; crediting it now lets the server
            // add its diamonds. Only SKUs from the resource array are looked at here.
            if (inventory.hasPurchase(sku)) {
                credit(inventory.getPurchase(sku));
            }
            if (inventory.hasDetails(sku)) {
                ProductDetails details = inventory.getSkuDetails(sku);
                products.add(details);
                // Row text, e.g. title "100 Diamonds" and price "$0.99" give "100 Diamonds
                // $0.99".
                productAdapter.add(details.getTitle() + "  " + details.getPrice());
            }
        }
        // An empty text clears the loading tip once any product is listed.
        tv_recharge_tip.setText(products.isEmpty() ? getString(R.string.recharge_no_products) : "");
    }

    private void buy(ProductDetails product) {
        // The payment id rides with the purchase, so the server credits the wallet that paid.
        iPay.launchPurchaseFlow(getActivity(), product.getSku(), REQUEST_PURCHASE, new IPay.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(PayResult result, PurchaseInfo purchase) {
                if (!isAdded()) {
                    return;
                }
                if (result.isFailure()) {
                    // Failures, a user cancel included, only show the helper's message.
                    ToastUtils.show(getContext(), result.getMessage());
                } else {
                    credit(purchase);
                }
            }
        }, payId);
    }

    /**
     * The server checks the purchase and adds its diamonds; only then is it consumed, so that a
     * purchase the server has not taken stays owned and is offered again.
     */
    private void credit(final PurchaseInfo purchase) {
        // The purchase data goes exactly as the store signed it, with its signature, so the server
        // can check the signature itself.
        Map<String, String> form = new HashMap<>();
        form.put("pay_id", payId);
        form.put("purchase_data", purchase.getOriginalJson());
        form.put("data_signature", purchase.getSignature());
        ApiClient.post(ApiUrls.baseUrl + "/payment/googlePay", form, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                BaseBean bean = JsonUtils.fromJson(content, BaseBean.class);
                // A reply that does not parse or has no head is dropped and the purchase stays
                // owned, so the next inventory query offers it for credit again.
                if (!isAdded() || bean == null || bean.getHead() == null) {
                    return;
                }
                // Status 100 opens the login screen instead of consuming; the purchase stays
                // owned.
                if (bean.getHead().getStatus() == 100) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else if (bean.getHead().getStatus() != 0) {
                    ToastUtils.show(getContext(), bean.getHead().getMsg());
                } else {
                    // The consume result is only logged; the success message and closing the
                    // fragment follow whatever it is.
                    iPay.consumeAsync(purchase, new IPay.OnConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(PurchaseInfo purchase, PayResult result) {
                            Logger.debug(TAG, "consumed " + purchase.getSku() + ": " + result);
                            if (isAdded()) {
                                ToastUtils.show(getContext(), getString(R.string.recharge_success));
                                ((RechargeActivity) getActivity()).closeFragment();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // A network failure likewise leaves the purchase owned for a later query.
                if (isAdded()) {
                    ToastUtils.show(getContext(), getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * RechargeActivity hands on the billing screen's result.
     */
    public void onPayResult(int requestCode, int resultCode, Intent data) {
        // iPay is null for the web channels and after onDestroyView, so results then are ignored.
        if (iPay != null) {
            iPay.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back goes back in the payment page first; false lets RechargeActivity close the fragment.
     */
    public boolean onBackPressed() {
        // Only a visible payment page with history takes the back press; in the billing channel
        // the WebView is gone and back always closes.
        if (wv_recharge != null && wv_recharge.getVisibility() == View.VISIBLE && wv_recharge.canGoBack()) {
            wv_recharge.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the billing service; nulling iPay makes later onPayResult calls do nothing.
        if (iPay != null) {
            iPay.dispose();
            iPay = null;
        }
        wv_recharge.destroy();
    }
}
