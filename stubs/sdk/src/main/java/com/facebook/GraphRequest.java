package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Facebook SDK's GraphRequest: it answers the "me" and "my friends" requests for
 * the local test account that LoginManager's stand-in signs in (a profile with the requested
 * fields; the friends in {@link #FRIENDS}, none unless a test adds some), on the main thread, as
 * the SDK does. A token that is not the current one gets an error.
 */
public class GraphRequest {
    /** The Facebook user ids of the test account's friends who use the app. */
    public static final List<String> FRIENDS = new CopyOnWriteArrayList<>();


    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback,
                         GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        // Only the very token object last set as current counts; the Graph API checks the token
        // with the server.
        boolean signedIn = accessToken != null && accessToken == AccessToken.getCurrentAccessToken();
        try {
            GraphResponse response = signedIn ? new GraphResponse(null, 200)
                    : new GraphResponse(new FacebookRequestError("Invalid OAuth access token."), 400);
            if (meCallback != null) {
                meCallback.onCompleted(signedIn ? me() : null, response);
            } else if (friendsCallback != null) {
                friendsCallback.onCompleted(signedIn ? friends() : null, response);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray friends() throws JSONException {
        JSONArray friends = new JSONArray();
        for (String id : FRIENDS) {
            friends.put(new JSONObject().put("id", id));
        }
        return friends;
    }

    private JSONObject me() throws JSONException {
        String id = accessToken.getUserId();
        JSONObject profile = new JSONObject()
                .put("id", id)
                .put("name", "Test User")
                .put("email", "test.user@example.com")
                .put("gender", "male")
                .put("link", "https://www.facebook.com/" + id);
        // Without a fields parameter the whole profile comes back, where the Graph API gives only
        // id and name.
        String fields = parameters.getString("fields");
        if (fields == null) {
            return profile;
        }
        JSONObject requested = new JSONObject();
        for (String field : fields.split(",")) {
            if (profile.has(field.trim())) {
                requested.put(field.trim(), profile.get(field.trim()));
            }
        }
        return requested;
    }
}
