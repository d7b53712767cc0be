package com.solrorel.me.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import backend.Backend;
import com.solrorel.me.TestBackend;
import com.solrorel.me.bean.UserBean;
import com.solrorel.me.bean.UserSelfVideosBean;
import com.solrorel.me.callback.UserVideosCallback;
import com.solrorel.me.presenter.UserVideosPresenter;
import com.solrorel.me.tools.AppSettings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final List<Backend.Request> received = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Backend backend = TestBackend.get();
        // The reply echoes form field b, so a value "2" in the reply proves the form reached the
        // server.
        backend.route("/t/echo", r -> reply(r, 0, "{\"echo\":\"" + r.param("b") + "\"}"));
        backend.route("/user/follow", r -> reply(r, 100, "null"));
        // The v_id is built from the pn parameter, so page 3 gives "v3", which shows the page
        // number was sent as pn.
        backend.route("/user/videos", r -> reply(r, 0, "{\"list\":[{\"v_id\":\"v" + r.param("pn") + "\"}]}"));
        // The stored session value that the first test expects to arrive as the VSUSS cookie with
        // value "s1".
        AppSettings.getInstance().setVsuss("VSUSS=s1");
    }

    /**
     * Wraps the body in the envelope with msg "m". For example, status 0 with {"echo":"2"} gives
     * {"head":{"status":0,"msg":"m"},"body":{"echo":"2"}}.
     */
    private Backend.Response reply(Backend.Request request, int status, String body) {
        synchronized (received) {
            received.add(request);
        }
        return Backend.Response.text("application/json",
                "{\"head\":{\"status\":" + status + ",\"msg\":\"m\"},\"body\":" + body + "}");
    }

    @Test
    public void postSendsCommonQueryCookieAndFormAndHandsTheReplyToTheMainThread() throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put("a", "1");
        Map<String, String> form = new HashMap<>();
        form.put("b", "2");
        ApiClient.post(ApiUrls.baseUrl + "/t/echo", query, form, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Records the HTTP code, the raw reply text and whether the callback ran on the
                // main looper. The expected line ends in "true".
                heard.add(statusCode + " " + response + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                heard.add("failure " + statusCode);
            }
        });
        TestBackend.await(() -> !heard.isEmpty());

        assertEquals("200 {\"head\":{\"status\":0,\"msg\":\"m\"},\"body\":{\"echo\":\"2\"}} true", heard.get(0));
        Backend.Request request = received.get(0);
        assertEquals("POST", request.method);
        assertEquals("1", request.query.get("a"));
        // Besides the caller's own "a", every post must carry platform "0" and the deviceId,
        // language and version parameters.
        assertEquals("0", request.query.get("platform"));
        assertTrue(request.query.containsKey("deviceId") && request.query.containsKey("language")
                && request.query.containsKey("version"));
        assertEquals("s1", request.cookies.get("VSUSS"));
        assertEquals("2", request.form.get("b"));
    }

    @Test
    public void followAnsweredWithStatus100ReachesTheLoginCallbacks() throws Exception {
        UserBean user = UserBean.getInstance();
        user.setUser_id("7");
        AppSettings.getInstance().saveUser(user);
        ApiClient.followUser("42", new FollowCallback() {
            @Override
            public void onNeedLogin() {
                heard.add("login");
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                heard.add("success");
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                heard.add("failure " + statusCode);
            }
        });
        // Waits for two events, so the order of both callbacks can be asserted.
        TestBackend.await(() -> heard.size() >= 2);

        // An HTTP 200 reply with status 100 gives onNeedLogin and then onFailure with 100. It
        // never gives onSuccess.
        assertEquals(List.of("login", "failure 100"), heard);
        assertEquals("follow", received.get(0).query.get("type"));
        assertEquals("42", received.get(0).form.get("u_id"));
    }

    @Test
    public void userVideosReplyReachesTheBeans() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        List<UserSelfVideosBean> beans = new ArrayList<>();
        // Requests page 3 of liked videos. The route answers with v_id "v3", and the request must
        // carry type "like".
        new UserVideosPresenter(activity, "7", true).loadLikeVideos(new UserVideosCallback() {
            @Override
            public void onSelfVideoSuccess(UserSelfVideosBean result, int currPage) {
            }

            @Override
            public void onLikeVideoSuccess(UserSelfVideosBean result, int currPage) {
                beans.add(result);
                heard.add("page " + currPage);
            }

            @Override
            public void onChallengeVideoSuccess(UserSelfVideosBean result, int currPage) {
            }

            @Override
            public void onFailure() {
                heard.add("failure");
            }
        }, 3);
        TestBackend.await(() -> !heard.isEmpty());

        assertEquals(List.of("page 3"), heard);
        assertEquals(0, beans.get(0).getHead().getStatus());
        // Shows the body's list reached the nested bean, with the id built from the page sent.
        assertEquals("v3", beans.get(0).getBody().getList().get(0).getV_id());
        assertEquals("like", received.get(0).query.get("type"));
    }
}
