package com.solrorel.me.presenter;

import android.app.Activity;

import com.solrorel.me.listener.AdLoadCallback;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;
import com.solrorel.me.tools.AdXmlParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The ads of the home feed's screen: created with the screen and destroyed with it. loadAds reads
 * the ad feed (XML) through AdXmlParser and hands the ads to the callback on the main thread.
 */
public class AdPresenterImpl {

    private Activity activity;

    public AdPresenterImpl(Activity activity) {
        this.activity = activity;
    }

    public void loadAds(final AdLoadCallback callback) {
        ApiClient.get(ApiUrls.AD_FEED_URL, null, false, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // After destroy the reply is dropped, so the callback never reaches a closed
                // screen.
                if (activity == null) {
                    return;
                }
                try {
                    // A parse error goes to onFailure with the same status code as the reply.
                    callback.onSuccess(statusCode, new AdXmlParser().parseAds(
                            new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8))));
                } catch (Exception e) {
                    callback.onFailure(statusCode, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                if (activity != null) {
                    callback.onFailure(statusCode, e);
                }
            }
        });
    }

    public void destroy() {
        // The request is not cancelled; its reply is only ignored.
        activity = null;
    }
}
