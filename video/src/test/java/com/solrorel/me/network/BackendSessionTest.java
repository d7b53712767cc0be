package com.solrorel.me.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrorel.me.TestBackend;
import com.solrorel.me.VideoAppTest;
import com.solrorel.me.bean.BaseBean;
import com.solrorel.me.bean.CommentListBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.tools.AppSettings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

/** The app's login, comment and session calls against the backend stand-in's video API. */
public class BackendSessionTest extends VideoAppTest {
    @Before
    public void setUp() throws Exception {
        TestBackend.get();
        // Without this, a session from an earlier test would be sent, and the no-session test
        // would not get the not-logged-in status.
        AppSettings.getInstance().setVsuss("");
    }

    /**
     * The same params map goes to ApiClient.post or ApiClient.get. Only the first reply is
     * returned.
     */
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
        // nanoTime makes the text unique, so the listed comment can be told apart from comments
        // stored by earlier runs.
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
        // The first entry of the list is taken as the comment just published.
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
