package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Twitter Kit's StatusesService. Twitter is a service that is not rebuilt: a status
 * of the signed-in user is kept in {@link #POSTED}; without a session the update fails. The
 * callback hears on the main thread.
 */
public class StatusesService {
    /** The statuses posted, oldest first. */
    public static final List<Tweet> POSTED = new ArrayList<>();

    public void update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                       Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       final Callback<Tweet> callback) {
        final Tweet tweet;
        if (TwitterCore.getInstance().getSessionManager().getActiveSession() == null) {
            tweet = null;
        } else {
            synchronized (POSTED) {
                // Ids run 1, 2, 3 in posting order, unlike Twitter's ids.
                tweet = new Tweet(POSTED.size() + 1, status);
                POSTED.add(tweet);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tweet == null) {
                    callback.failure(new TwitterException("Not signed in to Twitter"));
                } else {
                    callback.success(new Result<>(tweet));
                }
            }
        });
    }
}
