/*
 * Downloads a zipped resource bundle into the storage root, unpacks it there and records success
 * in private preferences. One shared loader is reached through getInstance. needsDownload decides
 * whether work is needed. downloadResources runs the fetch, unzip, flag update and zip cleanup on
 * a new background thread and returns at once.
 */
package com.solrorel.me.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solrorel.me.download.HttpFileDownloader;

import java.io.File;

/**
 * 检查依赖的资源文件
 */
public class ResourceLoader {
    private SharedPreferences preferences;
    private Context context;
    private String resourceUrl = "https://video.media-host.example/resource/facepp.zip";
    private String resourceDir = StoragePaths.rootPath;

    public void init(Context context){
        this.context = context;
        preferences = this.context.getSharedPreferences("resource",Context.MODE_PRIVATE);
    }

    private static ResourceLoader instance;

    public static ResourceLoader getInstance(Context context){
        // Only the Context from the first call is kept; contexts passed later are ignored.
        if(instance == null){
            instance = new ResourceLoader();
            instance.init(context);
        }
        return instance;
    }

    public boolean needsDownload(){
      String model = StoragePaths.modelPath + "megviiegg_0_1_0_model";
        // True if the flag was never set or the model file is missing, so deleting the model
        // triggers another download even after an earlier success.
        return !preferences.getBoolean("resourceDownloadNew",false)||
                !(new File(model).exists());
    }

    public void downloadResources(){
        if(!needsDownload())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpFileDownloader httpDownloader = new HttpFileDownloader();
                    Log.d("XXX1", "HttpDownloader  before download  ");
                    int success = httpDownloader.download(resourceUrl,resourceDir,"/resource.zip");
                    // Only a return of 0 counts as success; any other code skips extraction and
                    // leaves the flag unset.
                    if(success==0){
                        Log.d("XXX1", "HttpDownloader   download  success");
                        String asset = StoragePaths.rootPath + "/";
                        Decompression unzipper = new Decompression(resourceDir + "/resource.zip" ,asset);
                        Log.d("XXX1", "Decompression");
                        boolean result = unzipper.UnZip();
                        Log.d("XXX1", "Decompression  finish");
                        // The flag is written only after extraction succeeds, so a failed unzip
                        // keeps needsDownload true; commit blocks, which is acceptable on this
                        // worker thread.
                        if(result){
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("resourceDownloadNew",true) ;
                            editor.commit();
                        }
                    }
                    // The zip is deleted whether the download or extraction succeeded or not,
                    // unless an exception was thrown earlier.
                    File file=new File(resourceDir + "/resource.zip");
                    if(file.exists()){
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
