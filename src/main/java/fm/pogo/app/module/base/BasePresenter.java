package fm.pogo.app.module.base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import fm.pogo.app.module.common.config.AppConfig;
import fm.pogo.app.module.common.config.ConfigKeys;
import fm.pogo.net.exception.ResponseThrowable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a screen's data from the server (the setting API_HOST) over HTTP and hands it to the
 * attached view on the main thread. A reply that comes after the view detached is dropped.
 */
public abstract class BasePresenter<V extends BaseView> {
    /**
     * One client for all presenters, so they share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected V view;

    /** Hands a parsed reply to the view. */
    protected interface Delivery<D> {
        void deliver(D data);
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** Screens that load nothing from the server keep this. */
    public void requestData(String... params) {
    }

    /**
     * GETs /fm/path with the query's name and value pairs (pairs with a null value are left out)
     * and parses the JSON reply as type.
     */
    protected <D> void get(String path, final Class<D> type, final Delivery<D> delivery, String... query) {
        // HttpUrl.get throws IllegalArgumentException when API_HOST and path do not form a valid
        // URL.
        HttpUrl.Builder url = HttpUrl.get("http://" + AppConfig.get(ConfigKeys.API_HOST) + "/fm/" + path).newBuilder();
        // Reads query as name and value pairs, ignoring an odd trailing name. For example, ("id",
        // "7", "by", null) adds only id=7.
        for (int i = 0; i + 1 < query.length; i += 2) {
            if (query[i + 1] != null) {
                url.addQueryParameter(query[i], query[i + 1]);
            }
        }
        // This runs on the caller's thread, so call get on the main thread with a view attached; a
        // null view throws here.
        view.onRequestStart();
        view.setLoading(true);
        CLIENT.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(new ResponseThrowable(-1, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once, before the status check, so a failed reply carries the
                // server's text as its message.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    fail(new ResponseThrowable(response.code(), body, null));
                    return;
                }
                final D data;
                try {
                    // Gson returns null for an empty body, and that null is delivered as it is.
                    data = new Gson().fromJson(body, type);
                } catch (RuntimeException e) {
                    fail(new ResponseThrowable(response.code(), e.getMessage(), e));
                    return;
                }
                // OkHttp calls back on its own threads, but views may only be touched on the main
                // thread.
                onMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have detached while the request ran; the parsed reply is
                        // then dropped.
                        if (view != null) {
                            view.showContent();
                            delivery.deliver(data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every failure reaches the view here. The code is -1 when no reply came, otherwise the HTTP
     * status.
     */
    private void fail(final ResponseThrowable throwable) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setLoading(false);
                    view.onError(throwable);
                }
            }
        });
    }

    /**
     * Always posts, so even a main-thread caller sees the view callback only later.
     */
    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
