/*
 * Deletes recording, sample, cover and encoded-video files from the directories named in
 * ExternalStorageTool. Each clear method lists a directory only when it exists and deletes its
 * entries. The variants that take a list keep files whose names appear in it, and they clear the
 * whole directory when the list is null or empty. clearVideosAndCovers builds those keep lists
 * from upload tasks, so files still named by a task survive and everything else is removed.
 */
package com.solrorel.me.tools;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 清除拍摄相关的缓存文件和数据
 */
public class RecordCacheTools {

    /**
     * Removes the entries of both the raw recording cache and the finished-recording directory,
     * while the directories themselves stay.
     */
    public static void clearRecordDir(){
        File cache = new File(ExternalStorageTool.RecordCahceFilePath);
        File finish = new File(ExternalStorageTool.RecordFinishFilePath);
        if(cache.exists()){
            File[] files = cache.listFiles();
            for(File f : files){
                f.delete();
            }
        }

        if(finish.exists()){
            File[] files = finish.listFiles();
            for(File f : files){
                f.delete();
            }
        }

    }

    public static void clearPictureSampleDir(){
        File samplePath = new File(ExternalStorageTool.SampleFilePath);
        if(samplePath.exists()){
            File[] f = samplePath.listFiles(); //each record
            for( File sampleRecord :  f) {
                // Each record folder's files are deleted first, because File.delete removes a
                // directory only once it is empty.
                File[] samples = sampleRecord.listFiles();  //each sample in record
                for(File sample : samples){
                    sample.delete();
                }
                sampleRecord.delete();
            }
        }
    }


    public static void clearPictureCoverDir(){
        File coverPath = new File(ExternalStorageTool.coverFilePath);

        if(coverPath.exists()){
            File[] files = coverPath.listFiles();
            for(File f : files){
                f.delete();
            }
        }
    }

    public static void clearPictureCoverDir(List<String> fileNameList){
        // An empty keep list means nothing is kept, so it is treated as a request to empty the
        // whole directory.
        if(fileNameList == null || fileNameList.size() == 0){
            //清空目录
            RecordCacheTools.clearPictureCoverDir();
            return;
        }
        File coverPath = new File(ExternalStorageTool.coverFilePath);

        if(coverPath.exists()){
            File[] files = coverPath.listFiles();
            // Names are compared exactly, so with a keep list holding c1.jpg, a file named c1.jpg
            // stays and c2.jpg is deleted.
            for(File f : files){
                boolean delete = true;
                for(String name : fileNameList){
                    if(f.getName().equals(name)){
                        delete = false;
                        break;
                    }
                }

                if(delete){
                    f.delete();
                }
            }
        }
    }


    public static void clearVideoEncodeDir(){
        File encodePath = new File(ExternalStorageTool.encodeFilePath);

        if(encodePath.exists()){
            File[] files = encodePath.listFiles();
            for(File f : files){
                f.delete();
            }
        }
    }

    public static void clearVideoEncodeDir(List<String> fileNameList){
        if(fileNameList == null || fileNameList.size() == 0){
            //清空目录
            RecordCacheTools.clearVideoEncodeDir();
            return;
        }
        File encodePath = new File(ExternalStorageTool.encodeFilePath);

        if(encodePath.exists()){
            File[] files = encodePath.listFiles();
            for(File f : files){

                boolean delete = true;
                for(String name : fileNameList){
                    if(f.getName().equals(name)){
                        delete = false;
                        break;
                    }
                }

                if(delete){
                    f.delete();
                }
            }
        }
    }
    //当视频上传任务已经开始，且发布成功的时候，删除文件

    public static void clearEncodeVideoWhenPublishSuccess(String videoPath){

        // On success the encoded file is removed just as on cancel, and then the recording
        // directories are emptied too.
        clearEncodeVideoWhenPublishCanceled(videoPath);
        RecordCacheTools.clearRecordDir();
    }

    public static void clearEncodeVideoWhenPublishCanceled(String videoPath){
        // Only paths that start with the encode directory path are deleted, so a video stored
        // elsewhere is left in place; null is ignored.
        if(videoPath != null && videoPath.startsWith(ExternalStorageTool.encodeFilePath)) {
            new File(videoPath).delete();
        }
    }
    public static void clearRecordFinishVideoWhenEditCanceled(){

        File finish = new File(ExternalStorageTool.RecordFinishFilePath);

        if(finish.exists()){
            File[] finishFiles = finish.listFiles();
            for(File f : finishFiles){
                f.delete();
            }

        }

    }

    public static void clearRecordVideoWhenRecordCanceled(){
        File dir = new File(ExternalStorageTool.RecordCahceFilePath);
        if(dir.exists()){

            File[] finishFiles = dir.listFiles();
            for(File f : finishFiles){
                f.delete();
            }

        }
    }


    public static void clearbmpCover(){
        File file = new File(ExternalStorageTool.coverFilePath);
        // Creates the directory first so listFiles has a directory to list; only names ending in
        // .bmp are removed.
        file.mkdirs();
        File[] files = file.listFiles();
        for(File f : files){
            if(f.getName().endsWith(".bmp")){
                f.delete();
            }
        }
    }

    public static void clearVideosAndCoversNotInDrafts(Context context) {

        List<VideoUploadManager.UploadTask> uploadRecords = VideoUploadManager.getInstance().getAllUploadTasks(context);

        clearVideosAndCovers(uploadRecords);
    }

    public static void clearVideosAndCovers(List<VideoUploadManager.UploadTask> uploadRecords) {
        List<String> fileNameList = new ArrayList<String>();
        List<String> videoNameList = new ArrayList<String>();

        // A null task list leaves both keep lists empty, which makes the two calls below empty
        // both directories entirely.
        if(uploadRecords != null) {
            for (VideoUploadManager.UploadTask record : uploadRecords) {

                // Only the file name is kept, so a cover at /x/c1.jpg is matched as c1.jpg
                // whatever folder it sits in.
                File coverFile = new File(record.videoCoverPath);
                fileNameList.add(coverFile.getName());

                File videoFile = new File(record.videoPath);
                videoNameList.add(videoFile.getName());
            }
        }
        clearPictureCoverDir(fileNameList);
        clearVideoEncodeDir(videoNameList);
    }
}
