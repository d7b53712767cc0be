/*
 * Sends HTTP requests with OkHttp and hands each outcome to a ResponseCallback. get and post both
 * build the URL with buildUrl, which puts deviceId, language, platform and version before the
 * caller's parameters. They add the stored Cookie value, derive a client from the shared one with
 * fixed timeouts and ExceptionWrappingInterceptor, and enqueue the call while the bandwidth
 * sampler runs. Their shorter overloads fill in defaults: no parameters, and isMainThread false,
 * which posts the callback through MainThreadUtil. trackAd instead sends a bare URL synchronously
 * on SingleThreadExecutor and only logs the result.
 */
package com.solrorel.me.network;

import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.solrorel.me.executor.SingleThreadExecutor;
import com.solrorel.me.tools.AppSettings;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.MainThreadUtil;
import com.solrorel.me.tools.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class NetworkManagerBase {

    /**
     * get, post and trackAd never send through this client directly. Each derives one with
     * newBuilder, which in OkHttp shares this client's dispatcher and, except in trackAd, its
     * connection pool.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public static RequestHandle get(String url, final ResponseCallback callback) {
    	return get(url, null, callback);
    }

    public static RequestHandle get(String url, Map<String, String> params, final ResponseCallback callback) {
       return get(url,params,false,callback);
    }
    
    public static RequestHandle get(final String url, Map<String, String> params, final boolean isMainThread,final ResponseCallback callback) {
       return get(url,params,isMainThread,callback,null);
    }
    /**
     * Returns at once with a handle around the enqueued call, and one of onSuccess or onFailure
     * follows. Any HTTP status, 4xx and 5xx included, reaches onSuccess with that code and the
     * body, so callers check the code. onFailure always gets -1 and a new IOException("error")
     * rather than the real cause.
     */
    public static RequestHandle get(final String url, Map<String, String> params, final boolean isMainThread,final ResponseCallback callback,String type){

        Request.Builder build = new Request.Builder();
        String vsuss = AppSettings.getInstance().getVsuss();
        // Read on each request, so a changed stored value is used by the next call.
        build.addHeader("Cookie", vsuss);
        build.url(buildUrl(url, params));

        Request request = build.build();
        // newBuilder leaves the shared client untouched; the timeouts and interceptor below apply
        // only to this call.
        OkHttpClient.Builder newBuild = client.newBuilder();

        newBuild.readTimeout(20L, TimeUnit.SECONDS);
        newBuild.connectTimeout(15L, TimeUnit.SECONDS);
        newBuild.writeTimeout(20L, TimeUnit.SECONDS);
        // Turns any non-IOException thrown further down the chain into an IOException, so it
        // arrives in onFailure below instead of escaping on OkHttp's dispatcher thread.
        newBuild.addInterceptor(new ExceptionWrappingInterceptor());

        Call call = newBuild.build().newCall(request);
        // Started just before enqueue and stopped first thing in both callbacks, so sampling spans
        // the request until its reply or failure.
        DeviceBandwidthSampler.getInstance().startSampling();
        // isMainThread=true runs the callback on the network thread. Otherwise the callback is
        // posted through MainThreadUtil.post.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DeviceBandwidthSampler.getInstance().stopSampling();
                if (isMainThread) {
                    callback.onFailure(-1, new IOException("error"));
                } else {
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, new IOException("error"));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DeviceBandwidthSampler.getInstance().stopSampling();
                final int responseCode = response.code();
                String tempResponseBody = "";
                try {
                    tempResponseBody = response.body().string();
                } catch (OutOfMemoryError error) {
                    tempResponseBody = "";
                } catch (IOException ioe) {
                    // A read error after the headers counts as a network failure: -1, routed the
                    // same way as onFailure.
                    deliverFailure(isMainThread, callback);
                    return;
                }

                if (isMainThread) {
                    callback.onSuccess(responseCode, tempResponseBody);
                } else {
                    // A final copy is needed for the anonymous Runnable to capture it.
                    final String responseBody = tempResponseBody;
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(responseCode, responseBody);
                        }
                    });
                }
           } 
        });
        
        // The handle wraps this call and is returned before any callback runs.
        return new RequestHandle(call);
    }
   
   
    /**
     * Form data only; the URL carries just the common parameters.
     */
    public static RequestHandle post(String url, Map<String, String> formExtra, final ResponseCallback callback) {
        return post(url, null, formExtra, callback);
    }


	public static RequestHandle post(String url, Map<String, String> params, Map<String, String> formExtra,
	                        final ResponseCallback callback) {
		// isMainThread defaults to false, so the callback is posted through MainThreadUtil.
		return post(url,params,formExtra,false,callback);
	}

    /**
     * @param url         请求地址
     * @param params      路径参数
     * @param formExtra   post的表单数据
     * @param isMainThread   为true时在网络线程直接回调callback,否则通过MainThreadUtil投递回调
     */
    public static RequestHandle post(String url, final Map<String, String> params, Map<String, String> formExtra, final boolean isMainThread,
                        final ResponseCallback callback) {
        String vsuss = AppSettings.getInstance().getVsuss();


        Request.Builder build = new Request.Builder();
        build.addHeader("Cookie", vsuss);
        FormBody.Builder formBuilder = new FormBody.Builder();
        // A null form gives an empty body, and entries with a null key or value are skipped. For
        // example, {a=1, b=null} sends only a=1.
        if (formExtra != null) {
            Set<Map.Entry<String, String>> entrySet = formExtra.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                // Every form entry is logged, null values included, before the null check.
                Logger.log("SimpleNetWorkManagerBase", "post key:" +entry.getKey()+"  :" + entry.getValue());
                if (entry.getValue() != null && entry.getKey() != null) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }

            }
        }

        // params go in the query string after the common parameters, separate from the form body.
        build.url(buildUrl(url, params));

        // The request is a POST even when the form is empty.
        build.post(formBuilder.build());

        Request request = build.build();
        OkHttpClient.Builder newBuild = client.newBuilder();
        newBuild.readTimeout(20L, TimeUnit.SECONDS);
        newBuild.connectTimeout(15L, TimeUnit.SECONDS);
        newBuild.writeTimeout(20L, TimeUnit.SECONDS);
        newBuild.addInterceptor(new ExceptionWrappingInterceptor());
        Call call = newBuild.build().newCall(request);
        DeviceBandwidthSampler.getInstance().startSampling();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DeviceBandwidthSampler.getInstance().stopSampling();
                if (isMainThread) {
                    callback.onFailure(-1, new IOException("error"));
                } else {
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, new IOException("error"));
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DeviceBandwidthSampler.getInstance().stopSampling();
                final int responseCode = response.code();
                // As in get, reading the body here is guarded against OutOfMemoryError.
                String tempResponseBody = "";
                try {
                    tempResponseBody = response.body().string();
                } catch (OutOfMemoryError error) {
                    tempResponseBody = "";
                } catch (IOException ioe) {
                    deliverFailure(isMainThread, callback);
                    return;
                }
                final String responseBody = tempResponseBody;
                if (isMainThread) {
                    callback.onSuccess(responseCode, responseBody);
                } else {
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(responseCode, responseBody);
                        }
                    });
                }
           } 
        });
        
        return new RequestHandle(call);
    }

    /**
     * Shared by get and post for body read errors, reporting -1 with the same thread routing as
     * their onFailure callbacks.
     */
    private static void deliverFailure(final boolean isMainThread, final ResponseCallback callback) {
        if (isMainThread) {
            callback.onFailure(-1, new IOException("error"));
        } else {
            MainThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(-1, new IOException("error"));
                }
            });
        }
    }

    /**
     * Always adds the common parameters.
     */
    protected static String buildUrl(String url, Map<String, String> param) {
        return buildUrl(url, param, true);
    }

    public static String buildUrl(String url, Map<String, String> param, boolean isAddCommonParam) {
        String deviceId = AppSettings.getInstance().getDeviceId();
        String lang = CommonTools.getPromoRegionCode();
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        if (isAddCommonParam) {
            // The common values use single-argument URLEncoder.encode with the platform default
            // charset, while caller parameters below use UTF-8 explicitly.
            sb.append(URLEncoder.encode("deviceId"));
            sb.append("=");
            sb.append(URLEncoder.encode(deviceId));
            sb.append("&");
            sb.append(URLEncoder.encode("language"));
            sb.append("=");
            sb.append(URLEncoder.encode(lang));
            sb.append("&");
            sb.append(URLEncoder.encode("platform"));
            sb.append("=");
            sb.append(URLEncoder.encode("0"));
            sb.append("&");
            sb.append(URLEncoder.encode("version"));
            sb.append("=");
            sb.append(URLEncoder.encode(String.valueOf(CommonTools.getAppVersionCode())));
        }
        if (param != null && param.size() > 0) {
            sb.append("&");
            Set<Map.Entry<String, String>> entrySet = param.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            // Counting with i puts & between entries but not after the last, so two entries give
            // a=1&b=2.
            for (int i = 0; i < entrySet.size(); i++) {
                if (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    try {
                        sb.append(URLEncoder.encode(next.getKey(), "UTF-8"));
                        sb.append("=");
                        sb.append(URLEncoder.encode(next.getValue(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Logger.log("SimpleNetWorkManagerBase", "UnsupportedEncodingException:");

                    }
                }
                if (i != entrySet.size() - 1) {
                	sb.append("&");
                }
            }
        }
        // The whole URL, device ID included, is logged on every request.
        Logger.log("SimpleNetWorkManagerBase", sb.toString());
        return sb.toString();
    }


    /**
     * 上报广告,不需要回调
     */
    public static void trackAd(String url) {
        // Nothing is sent for an empty URL or when the network is down. The URL is used exactly as
        // given, with no Cookie header or common parameters, and no caller is told the result.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        Logger.log("SimpleNetWorkManagerBase", "ad_track_url:" + url);

        Request.Builder build = new Request.Builder();
        build.url(url);
        Request request = build.build();

        OkHttpClient.Builder newBuild = client.newBuilder();

        // Gives this call its own pool, keeping at most one idle connection for one minute,
        // instead of the shared client's pool.
        newBuild.connectionPool(new ConnectionPool(1, 1L, TimeUnit.MINUTES));
        newBuild.readTimeout(20L, TimeUnit.SECONDS);
        newBuild.connectTimeout(15L, TimeUnit.SECONDS);
        newBuild.writeTimeout(20L, TimeUnit.SECONDS);
        newBuild.addInterceptor(new ExceptionWrappingInterceptor());

        final Call call = newBuild.build().newCall(request);

        // call.execute blocks, so it runs on the executor's thread rather than the caller's; an
        // IOException is only printed.
        SingleThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = call.execute();
                    // Reading the body with string() also closes it.
                    Logger.log("SimpleNetWorkManagerBase", "trackAd code:" + response.code() + " response:" + response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * IOExceptions pass through unchanged, and any other Throwable, errors included, becomes the
     * cause of a new IOException, so OkHttp's callbacks see only IOException.
     */
    public static class ExceptionWrappingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            try {
            	return chain.proceed(chain.request());
            } catch (Throwable throwable) {
                if (throwable instanceof IOException) {
                    throw (IOException) throwable;
                } else {
                    throw new IOException(throwable);
                }
            }
        }
    }
}
