/*
 * Singleton entry point for uploads, with two styles. upVideoInfo and upVideo post multipart forms
 * directly with AsyncHttpClient and report through the caller's response handler. uploadVideoInfo
 * and uploadVideo wrap the work in UploadImageImpl or UploadVideoImpl tasks and hand them to one
 * shared thread pool. That pool is built with one core thread, one maximum thread and an unbounded
 * LinkedBlockingQueue. startUpload, stopUpload and release act on that same pool. The direct
 * methods add the stored cookie as a header and device and language values as a query string.
 */
package com.solrorel.me.upload.impl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrorel.me.threadpool.ThreadPool;
import com.solrorel.me.threadpool.ThreadPoolManager;
import com.solrorel.me.threadpool.ThreadPoolOptions;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.PreferencesManager;
import com.solrorel.me.tools.CommonTools;
import com.solrorel.me.upload.UploadBaseTask;
import com.solrorel.me.upload.UploadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ClassName:UploadManager
 * Description:上传视频和图文逻辑封装管理
 */
public class UploadManager {
    private static UploadManager uploadVideoManager = null;
    private ThreadPool mThreadPool;

    private UploadManager() {
        initThreadPool();
    }

    /**
     * The instance is created on first call and reused after that, so every caller shares one
     * pool.
     */
    public static UploadManager getInstance() {
        if (uploadVideoManager == null) {
            uploadVideoManager = new UploadManager();
        }
        return uploadVideoManager;
    }

    private void initThreadPool() {
        Executors.newSingleThreadExecutor();
        // The pool options are core 1, max 1, a keep-alive of 0 ms, an unbounded queue and
        // AbortPolicy for rejected tasks.
        ThreadPoolOptions threadPoolOptions = new ThreadPoolOptions(1,1,0l, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>(),Executors.defaultThreadFactory(),new ThreadPoolExecutor.AbortPolicy());
        mThreadPool = ThreadPoolManager.getInstance(threadPoolOptions).getThreadPool();
    }

    /**
     * upVideoInfo 上传视频描述等信息
     *
     * @param context  传入的context
     * @param describe 视频描述
     * @param tags     标签
     * @param urlPath  上传url
     * @param imgPath  图片路径
     * @param duration 视频时长
     * @param handler  异步回调处理接口
     */
    public void upVideoInfo(Context context, String describe, String tags, String
            urlPath, String imgPath, String duration, String longitude, String latitude, final AsyncHttpResponseHandler handler) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20 * 1000);
        File file = new File(imgPath);
        // For a missing image, the handler's onFailure with code -1 is called on the caller's
        // thread and no request is sent.
        if (!file.exists()) {
            Toast.makeText(context, "upVideoInfo  文件不存在", Toast.LENGTH_SHORT).show();
            handler.onFailure(-1, null, null, null);
            Log.d("XXX", "upVideoInfo  文件不存在 " + imgPath);
        } else {
            //Cookie
            String cookie = PreferencesManager.getInstance().getVsuss();
            client.addHeader("Cookie", cookie);
            String deviceId = PreferencesManager.getInstance().getDeviceId();
            String language = CommonTools.getLanguage();
            String platform_version = CommonTools.getOsVersion();
            int vserion = CommonTools.getAppVersionCode();
            String device_name = CommonTools.getDeviceName();
            StringBuffer sb2 = new StringBuffer();
            // Keys and values are form-encoded, so a value like "a b" becomes "a+b". The result
            // looks like deviceId=...&language=...&platform=0&platform_version=...&version=N.
            sb2.append(URLEncoder.encode("deviceId") + "=" + URLEncoder.encode(deviceId) + "&");
            sb2.append(URLEncoder.encode("language") + "=" + URLEncoder.encode(language) + "&");
            sb2.append(URLEncoder.encode("platform") + "=" + URLEncoder.encode("0") + "&");
            sb2.append(URLEncoder.encode("platform_version") + "=" + URLEncoder.encode(platform_version) + "&");
            sb2.append(URLEncoder.encode("version") + "=" + URLEncoder.encode("" + vserion));
            // The query is appended after "?", so urlPath is expected to carry no query string of
            // its own.
            urlPath = urlPath + "?" + sb2.toString();

            RequestParams params = new RequestParams();
            params.put("description", describe);
            try {
                // If adding the file throws, the exception is only printed and the post still goes
                // out with the other fields.
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            params.put("tags", tags);
            params.put("duration", duration);
            params.put("device_name", device_name);
            if (longitude != null) {
                Logger.d("location", "uploadmanager  " + longitude + "   " + latitude);
                // Each form field carries the argument of the same name. Both are added only when
                // longitude is non-null, while latitude is never checked.
                params.put("latitude", latitude);
                params.put("longitude", longitude);
            }
            // The post is asynchronous, and the outcome reaches the caller only through handler.
            client.post(context, urlPath, params, handler);
        }
    }

    /**
     * upVideo 上传视频
     *
     * @param context    传入的context
     * @param videoId    视频ID
     * @param url        上传url
     * @param videoPhone 视频路径
     * @param handler    异步回调处理接口
     */
    public void upVideo(Context context, String videoId, String url, String videoPhone, final AsyncHttpResponseHandler handler) {
        // The query here has only deviceId and language, and the timeout is 30 seconds instead of
        // 20.
        AsyncHttpClient client = new AsyncHttpClient();
        //Cookie
        String cookie = PreferencesManager.getInstance().getVsuss();
        client.addHeader("Cookie", cookie);
        String deviceId = PreferencesManager.getInstance().getDeviceId();
        String language = CommonTools.getLanguage();
        StringBuffer sb2 = new StringBuffer();
        sb2.append(URLEncoder.encode("deviceId") + "=" + URLEncoder.encode(deviceId) + "&");
        sb2.append(URLEncoder.encode("language") + "=" + URLEncoder.encode(language));
        url = url + "?" + sb2.toString();
        client.setTimeout(30 * 1000);
        File file = new File(videoPhone);
        // A missing video gets the same synchronous onFailure(-1) as upVideoInfo, but with no
        // toast.
        if (!file.exists()) {
            handler.onFailure(-1, null, null, null);
        } else {
            RequestParams params = new RequestParams();
            params.put("v_id", videoId);
            try {
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            client.post(context, url, params, handler);
        }
    }

    /**
     * uploadVideoInfo 上传视频描述等信息接口
     *
     * @param describe           视频描述
     * @param tags               标签
     * @param urlPath            上传url
     * @param imgPath            图片路径
     * @param UploadListener     回调
     */
    public void uploadVideoInfo(String describe, String tags, String
            urlPath, String imgPath, String duration, UploadListener<UploadBaseTask> UploadListener) {
        // The task is queued on the shared pool and this method returns at once with no result.
        UploadImageImpl uploadTaskImageImpl = new UploadImageImpl(describe, tags, urlPath, imgPath, duration, UploadListener);
        mThreadPool.execute(uploadTaskImageImpl);
    }

    /**
     * uploadVideo 上传视频
     *
     * @param videoId          视频ID
     * @param url              上传url
     * @param videoPath        视频路径
     * @param UploadListener   回调
     */
    public void uploadVideo(String videoId, String url, String videoPath,UploadListener<UploadBaseTask> UploadListener) {
        // This queues on the same pool as uploadVideoInfo.
        UploadVideoImpl userTaskVideoImpl = new UploadVideoImpl(videoId,url,videoPath,UploadListener);
        mThreadPool.execute(userTaskVideoImpl);
    }

    /**
     * startUpload 开始上传
     * @param runnable
     */
    public void startUpload(Runnable runnable){
        mThreadPool.execute(runnable);
    }

    /**
     * stopUpload 暂停上传
     * @param runnable
     */
    public void stopUpload(Runnable runnable){
        // To take the task off the pool, pass the same Runnable instance that was given to
        // startUpload.
        mThreadPool.remove(runnable);
    }

    public void release(){
        // The singleton is not reset here and keeps holding this same pool instance.
        mThreadPool.shutdown(false);
    }
}
