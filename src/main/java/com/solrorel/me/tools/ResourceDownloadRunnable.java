/*
 * Downloads a resource package on whatever thread runs it. It fetches the zip at the tool's
 * resource URL into the tool's download directory and unzips it into the main external storage
 * folder. It sets resourceDownloadNew in the tool's preferences only when unzipping succeeds, and
 * then removes the zip whether or not anything succeeded.
 */
package com.solrorel.me.tools;

import android.content.SharedPreferences;
import android.util.Log;

import com.solrorel.me.download.HttpFileDownloader;

import java.io.File;

class  ResourceDownloadRunnable implements Runnable{

    final  ResourceLoadTool tool;

    ResourceDownloadRunnable(ResourceLoadTool tool){
        this.tool = tool;
    }

    @Override
    public void run() {

        //开始下载
        HttpFileDownloader httpDownloader = new HttpFileDownloader();
        int result = 0;
        Log.d("XXX", "HttpDownloader  before download  ");
        result = httpDownloader.download(tool.mResourceUrl, tool.mDownloadDir, "/resource.zip");

        // A result of 0 is the success case; any other value skips unzipping.
        if (result == 0) {
            //解压
            Log.d("XXX", "HttpDownloader   download  success");
            String outDir = ExternalStorageTool.MainExternalStoragePath+"/";
            Decompression decompression = new Decompression(tool.mDownloadDir + "/resource.zip", outDir);

            Log.d("XXX", "Decompression");
            boolean success = decompression.UnZip();
            Log.d("XXX", "Decompression  finish");
            if (success) {
                SharedPreferences.Editor edit = tool.mConfig.edit();
                edit.putBoolean("resourceDownloadNew", true);
                edit.commit();
            }
        }

        //删除
        File f = new File(tool.mDownloadDir + "/resource.zip");
        if(f.exists()){
            f.delete();

        }

    }

}
