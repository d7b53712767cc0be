package com.duapps.ad;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the DU ad SDK's DuNativeAd. Ads are a service that is not rebuilt: the ad keeps its
 * placement, listener and the view it is told to track, shows nothing, and every load ends in
 * "no fill", so its fields stay empty.
 */
public class DuNativeAd {
    public final int placementId;
    public final int cacheSize;
    public volatile View interactionView;
    private volatile DuAdListener listener;

    public DuNativeAd(Context context, int placementId, int cacheSize) {
        this.placementId = placementId;
        this.cacheSize = cacheSize;
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void fill() {
    }

    /**
     * Unlike a network load, the no-fill error arrives before load returns.
     */
    public void load() {
        DuAdListener current = listener;
        if (current != null) {
            current.onError(this, AdError.NO_FILL);
        }
    }

    public void registerViewForInteraction(View view) {
        interactionView = view;
    }

    public String getTitle() {
        return null;
    }

    public String getShortDesc() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public String getImageUrl() {
        return null;
    }

    public float getRatings() {
        return 0;
    }

    public String getCallToAction() {
        return null;
    }
}
