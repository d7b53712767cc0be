package com.solrorel.me.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.solrorel.me.TestBackend;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.CommentListBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.GoogleSignInHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's login, comment and session calls against the backend stand-in's video API. */
@RunWith(RobolectricTestRunner.class)
public class BackendSessionTest {
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestBackend.get();
        AppSettings.getInstance().setVsuss("");
    }

    /** The Google sign-in of the app: the stand-in's test account, sent to THIRD_PARTY_LOGIN. */
    private void logIn() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleSignInHelper helper = new GoogleSignInHelper(activity);
        helper.login(activity, new GoogleSignInHelper.LoginCallback() {
            @Override
            public void onLoginSuccess() {
                heard.add("logged in");
            }

            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginFailure(String reason) {
                heard.add(reason);
            }
        });
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        helper.handleSignInResult(9001, Activity.RESULT_OK, signIn);
        TestBackend.await(() -> heard.contains("logged in"));
    }

    private String call(boolean post, String path, Map<String, String> params) throws Exception {
        List<String> replies = new ArrayList<>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                replies.add(response);
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                replies.add("failure " + statusCode);
            }
        };
        if (post) {
            ApiClient.post(ApiUrls.baseUrl + path, params, callback);
        } else {
            ApiClient.get(ApiUrls.baseUrl + path, params, callback);
        }
        TestBackend.await(() -> !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void publishedCommentIsListedWithTheSignedInUser() throws Exception {
        logIn();
        assertTrue(AppSettings.getInstance().getVsuss().startsWith("VSUSS="));
        String text = "Nice moves " + System.nanoTime();
        Map<String, String> publish = new HashMap<>();
        publish.put("v_id", "103");
        publish.put("comment", text);
        publish.put("at_users", "[]");

        BaseBean published = JsonUtils.fromJson(call(true, ApiUrls.COMMENT_PUBLISH, publish), BaseBean.class);
        Map<String, String> list = new HashMap<>();
        list.put("v_id", "103");
        list.put("c_id", "0");
        list.put("rn", "20");
        CommentListBean.Comment newest = JsonUtils.fromJson(call(false, ApiUrls.COMMENT_LIST, list),
                CommentListBean.class).getBody().get(0);

        assertEquals(0, published.getHead().getStatus());
        assertEquals(text, newest.getComment());
        assertEquals(AppSettings.getInstance().getUser().getUser_id(), newest.getUser_id());
        assertEquals("Maya Sari", newest.getUser_name());
    }

    @Test
    public void withoutSessionACommentNeedsLogin() throws Exception {
        Map<String, String> publish = new HashMap<>();
        publish.put("v_id", "103");
        publish.put("comment", "anyone there?");

        BaseBean reply = JsonUtils.fromJson(call(true, ApiUrls.COMMENT_PUBLISH, publish), BaseBean.class);

        assertTrue(reply.getHead().isUnLogin());
    }
}
