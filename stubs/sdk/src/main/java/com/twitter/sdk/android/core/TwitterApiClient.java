package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

/** Stand-in for Twitter Kit's TwitterApiClient: the statuses service. */
public class TwitterApiClient {
    private final StatusesService statusesService = new StatusesService();

    public StatusesService getStatusesService() {
        return statusesService;
    }
}
