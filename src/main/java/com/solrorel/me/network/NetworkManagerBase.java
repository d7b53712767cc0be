package com.solrorel.me.network;

import android.text.TextUtils;

import b.ab;
import b.j;
import b.p;
import b.t;
import b.w;
import b.z;

import com.facebook.c.a.d;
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

/**
 * Base for the OkHttp requests. Every call derives a client from the one shared instance.
 */
public class NetworkManagerBase {

    private static w client = new w();

    public static w getOkHttpClient() {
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
     * type is not read here. The Cookie header is always set from the stored vsuss value.
     */
    public static RequestHandle get(final String url, Map<String, String> params, final boolean isMainThread,final ResponseCallback callback,String type){

        z.a_2 build = new z.a_2();
        String vsuss = AppSettings.getInstance().getVsuss();
        build.a("Cookie", vsuss);
        build.a(buildUrl(url, params));

        z request = build.a();
        // A per-call builder from the shared client. The timeouts and interceptor added here do
        // not change the shared client.
        w.a_2 newBuild = client.y();

        newBuild.b(20L, TimeUnit.SECONDS);
        newBuild.a(15L, TimeUnit.SECONDS);
        newBuild.c(20L, TimeUnit.SECONDS);
        newBuild.a(new ExceptionWrappingInterceptor());

        b.e call = newBuild.a().a(request);
        // Each start call here is paired with one matching call in both the failure and response
        // callbacks.
        d.a().b();
        // isMainThread=true runs the callback on the network thread. Otherwise the callback is
        // posted through MainThreadUtil.post2.
        call.a(new b.f() {
            @Override
            public void a(b.e e, IOException e1) {
                d.a().c();
                if (isMainThread) {
                    // Every transport failure reaches the callback as code -1 with a generic
                    // IOException. The original exception is dropped.
                    callback.onFailure(-1, new IOException("error"));
                } else {
                    MainThreadUtil.post2(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, new IOException("error"));
                        }
                    });
                }
            }

            @Override
            public void a(b.e call, ab response) throws IOException {
                d.a().c();
                final int responseCode = response.b();
                String tempResponseBody = "";
                try {
                    tempResponseBody = response.g().f();
                } catch (OutOfMemoryError error) {
                    tempResponseBody = "";
                }

                if (isMainThread) {
                    callback.onSuccess(responseCode, tempResponseBody);
                } else {
                    final String responseBody = tempResponseBody;
                    MainThreadUtil.post2(new Runnable() {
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
   
   
    public static RequestHandle post(String url, Map<String, String> formExtra, final ResponseCallback callback) {
        return post(url, null, formExtra, callback);
    }


	public static RequestHandle post(String url, Map<String, String> params, Map<String, String> formExtra,
	                        final ResponseCallback callback) {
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
        // The request becomes a POST because a form body is attached below.
        String vsuss = AppSettings.getInstance().getVsuss();


        z.a_2 build = new z.a_2();
        build.a("Cookie", vsuss);
        p.a_2 formBuilder = new p.a_2();
        if (formExtra != null) {
            Set<Map.Entry<String, String>> entrySet = formExtra.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                Logger.log("SimpleNetWorkManagerBase", "post key:" +entry.getKey()+"  :" + entry.getValue());
                // Entries with a null key or value are skipped. They are still logged just above.
                if (entry.getValue() != null && entry.getKey() != null) {
                    formBuilder.a(entry.getKey(), entry.getValue());
                }

            }
        }

        build.a(buildUrl(url, params));

        build.a(formBuilder.a());

        z request = build.a();
        w.a_2 newBuild = client.y();
        newBuild.b(20L, TimeUnit.SECONDS);
        newBuild.a(15L, TimeUnit.SECONDS);
        newBuild.c(20L, TimeUnit.SECONDS);
        newBuild.a(new ExceptionWrappingInterceptor());
        b.e call = newBuild.a().a(request);
        d.a().b();
        call.a(new b.f() {
            @Override
            public void a(b.e e, IOException e1) {
                d.a().c();
                if (isMainThread) {
                    callback.onFailure(-1, new IOException("error"));
                } else {
                    MainThreadUtil.post2(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(-1, new IOException("error"));
                        }
                    });
                }
            }

            @Override
            public void a(b.e call, ab response) throws IOException {
                d.a().c();
                final int responseCode = response.b();
                // Unlike get, reading the body here is not guarded against OutOfMemoryError.
                final String responseBody = response.g().f();
                if (isMainThread) {
                    callback.onSuccess(responseCode, responseBody);
                } else {
                    MainThreadUtil.post2(new Runnable() {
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

    protected static String buildUrl(String url, Map<String, String> param) {
        return buildUrl(url, param, true);
    }

    /**
     * The result always contains "?". With isAddCommonParam false and no params, it ends with a
     * bare "?".
     */
    public static String buildUrl(String url, Map<String, String> param, boolean isAddCommonParam) {
        String deviceId = AppSettings.getInstance().getDeviceId();
        String lang = CommonTools.getPromoRegionCode();
        StringBuilder sb = new StringBuilder(url);
        // The common parameters use the single-argument URLEncoder.encode, which uses the platform
        // default charset. Extra params use UTF-8.
        sb.append("?");
        if (isAddCommonParam) {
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
        // Each entry is separated by "&" and there is no trailing "&". For example, {a=1,b=2}
        // gives "...&a=1&b=2".
        if (param != null && param.size() > 0) {
            // If isAddCommonParam is false, this leading "&" directly follows "?".
            sb.append("&");
            Set<Map.Entry<String, String>> entrySet = param.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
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
        Logger.log("SimpleNetWorkManagerBase", sb.toString());
        return sb.toString();
    }


    /**
     * 上报广告,不需要回调
     */
    public static void trackAd(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        Logger.log("SimpleNetWorkManagerBase", "ad_track_url:" + url);

        z.a_2 build = new z.a_2();
        build.a(url);
        z request = build.a();

        w.a_2 newBuild = client.y();

        // A dedicated connection pool holding at most one idle connection, kept alive for one
        // minute.
        newBuild.a(new j(1, 1L, TimeUnit.MINUTES));
        newBuild.b(20L, TimeUnit.SECONDS);
        newBuild.a(15L, TimeUnit.SECONDS);
        newBuild.c(20L, TimeUnit.SECONDS);
        newBuild.a(new ExceptionWrappingInterceptor());

        final b.e call = newBuild.a().a(request);

        // Runs synchronously on the single executor thread, so ad reports are sent one at a time
        // in order.
        SingleThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ab execute = call.a();
                    Logger.log("SimpleNetWorkManagerBase", "trackAd code:" + execute.b() + " response:" + execute.g().f());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rethrows non-IO throwables as IOException so that OkHttp's async path reports them through
     * onFailure.
     */
    public static class ExceptionWrappingInterceptor implements t {
        @Override
        public ab a(t.a_2 chain) throws IOException {
            try {
            	ab abc =  chain.a(chain.a());
            	return abc;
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
