/*
 * Keeps one shared instance that reads a private "resource" preference file and starts a download
 * thread when the resource pack looks absent; getInstance must run first, since init sets mConfig.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 进行资源包的下载和解压
 * 异步执行，不能阻塞其他操作
 */

public class ResourceLoadTool {


    private static ResourceLoadTool mInstance;
    private Context mContext;
    SharedPreferences mConfig;
    String mResourceUrl =  "https://www.media-host.example/static/effectResource/resource.zip";
    String mDownloadDir = ExternalStorageTool.MainExternalStoragePath;

    public void init(Context context){

        mContext = context;
        mConfig = mContext.getSharedPreferences("resource", Context.MODE_PRIVATE);
    }

    /*
    获得单例
     */
    public static ResourceLoadTool getInstance(Context context){

        // Only the first call's context is used; later calls return the existing instance and
        // ignore their argument.
        if(mInstance == null){
            mInstance = new ResourceLoadTool();
            mInstance.init(context);
        }

        return mInstance;
    }

    public boolean checkNeedLoad(){

        String musicPath = ExternalStorageTool.MusicFilePath + "dynamic5.mp3";
        // Either condition forces a reload, e.g. flag true but dynamic5.mp3 deleted still returns
        // true.
        if(!mConfig.getBoolean("resourceDownloadNew", false) || !new File(musicPath).exists()){

           return true;
        }else{
            return false;
        }
    }
    public void loadResourceFormNet(){
        if(checkNeedLoad()){
            // Runs on a new thread so the caller isn't blocked.
            new Thread(new ResourceDownloadRunnable(this)).start();
        }
    }
}
