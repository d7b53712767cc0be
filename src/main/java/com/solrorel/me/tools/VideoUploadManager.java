/*
 * Stores publish tasks as JSON files in per-user draft folders and runs each task's upload in
 * three stages: the cover image, then the video, then a form post of the video's details. The
 * cover goes to S3 first. If that attempt fails before any byte is sent, the cover and then the
 * video are sent once over the HTTP route through ApiClient. Listener callbacks post messages to
 * uploadHandler on the main looper, which starts the next stage, records the stage a failure hit,
 * saves the task and reports to UploadCallback. Callers call createPendingTask, then
 * createPublishTask, then startUpload with the returned path; shared fields hold the current task,
 * URLs and progress between stages.
 */
package com.solrorel.me.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.loopj.android.http.TextHttpResponseHandler;
import com.solrorel.me.bean.FollowersAndFansBean;
import com.solrorel.me.bean.MusicBean;
import com.solrorel.me.bean.TagBean;
import com.solrorel.me.bean.VideoUploadSuccessInfo;
import com.solrorel.me.bean.VshowUploadBean;
import com.solrorel.me.json.JsonUtils;
import com.solrorel.me.network.ApiClient;
import com.solrorel.me.network.ApiUrls;
import com.solrorel.me.network.ResponseCallback;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VideoUploadManager {

    /**
     * Created lazily by getInstance, which also makes sure the drafts folder exists on first use.
     */
    private static VideoUploadManager instance = null;

    private static final String uploadUrlPrimary = ApiUrls.baseUrl + ApiUrls.uploadPrimaryPath;
    private static final String uploadUrlSecondary = ApiUrls.baseUrl + ApiUrls.uploadSecondaryPath;

    /**
     * Each task file sits at taskDirectory + userId + "/" + creation millis, so a task's creation
     * time is also its file name.
     */
    private static String taskDirectory = StoragePaths.draftsPath;

    public static VideoUploadManager getInstance() {
        if(instance == null) {
            instance = new VideoUploadManager();
            instance.createTaskDirectory();
        }
        return instance;
    }

    private void createTaskDirectory() {
        if (!new File(taskDirectory).exists()) {
            new File(taskDirectory).mkdirs();
        }
    }

    /**
     * Every method is called from uploadHandler on the main thread; onUploadFailure receives a
     * message code as errorCode, for example 7 for a general failure and 9 just before a success.
     */
    public interface UploadCallback {
        void onUploadStart();

        void onUploadSuccess(UploadTask uploadTask, String videoId, String sourceUrl, String playUrl);

        void onUploadFailure(int errorCode, String des);

        void onProgress(int progress);
    }

    private UploadCallback callback = null;

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * uploadStep is 1 after a cover failure, 2 after a video failure and 3 after a failed info
     * post; any non-zero step makes startUpload go the HTTP route. An S3 id of 0 means no transfer
     * was recorded, and cancelUpload skips it.
     */
    public static class UploadState implements Serializable {
        public int uploadStep = 0;
        public int coverS3Id = 0;
        public int videoS3Id = 0;
    }

    /**
     * Serialized to JSON by saveTask and persistCurrentTask and read back by loadTask; a task
     * without videoPath or videoCoverPath is treated as unreadable and its file gets deleted.
     */
    public static class UploadTask implements Serializable {
        public String videoPath = null;
        public String videoCoverPath = null;
        /**
         * Filled from the video file's length in createPublishTask and sent as the "size" field.
         */
        public long videoSize = 0;
        /**
         * Treated as milliseconds: buildVideoInfoParams turns it into whole seconds.
         */
        public int videoDuration = 0;

        public String userId;
        public long videoUploadTime;
        public String videoDesc;
        public List<TagBean> videoTagList;
        public List<FollowersAndFansBean.FollowersAndFans> videoAtUsers;
        public boolean facebookShare;
        public boolean twitterShare;
        public boolean instagramShare;
        public boolean pathShare;
        public boolean whatsappShare;
        public String latitude = null;
        public String longitude = null;
        /**
         * Null until a setter below first creates it; loadTask and migrateTask set it back to null
         * to drop a saved step and saved transfer ids.
         */
        public UploadState uploadState = null;
        /**
         * Compared on load with the install time kept in the "analytics" preferences; a mismatch
         * clears uploadState.
         */
        public long appInstallTime = 0;
        public int videoWidth = 0;
        public int videoHeight = 0;
        public MusicBean musicBean;

        public UploadTask(String userId, long videoUploadTime, String videoDesc,
                List<TagBean> videoTagList, List<FollowersAndFansBean.FollowersAndFans> videoAts,
                boolean facebookShare, boolean twitterShare, boolean instagramShare,
                boolean pathShare, boolean whatsappShare, String latitude, String longitude,
                long appInstallTime, MusicBean musicBean) {
            this.userId = userId;
            this.videoUploadTime = videoUploadTime;
            this.videoDesc = videoDesc;
            this.videoTagList = videoTagList;
            this.facebookShare = facebookShare;
            this.twitterShare = twitterShare;
            this.instagramShare = instagramShare;
            this.pathShare = pathShare;
            this.whatsappShare = whatsappShare;
            this.latitude = latitude;
            this.longitude = longitude;
            this.appInstallTime = appInstallTime;
            this.videoAtUsers = videoAts;
            this.musicBean = musicBean;
        }

        /**
         * The three setters below create uploadState on demand, so callers never need a null check
         * before recording an id or step.
         */
        public void setCoverS3Id(int coverS3Id) {
            if (uploadState == null) {
                uploadState = new UploadState();
            }
            uploadState.coverS3Id = coverS3Id;
        }

        public void setVideoS3Id(int videoS3Id) {
            if (uploadState == null) {
                uploadState = new UploadState();
            }
            uploadState.videoS3Id = videoS3Id;
        }

        public void setUploadStep(int step) {
            if (uploadState == null) {
                uploadState = new UploadState();
            }
            uploadState.uploadStep = step;
        }

        public void setUploadState(UploadState state){
            uploadState = state;
        }
    }

    /**
     * handler received messages
     */
    private static final int MSG_UPLOAD_START = 1;
    /**
     * Posted by the listeners and by startUpload; handleUploadFailure also uses these codes to
     * choose an analytics label.
     */
    private static final int MSG_UPLOAD_SUCCESS = 2;
    private static final int MSG_UPLOAD_FAILURE = 7;
    private static final int MSG_PROGRESS = 8;
    private static final int MSG_UPLOAD_FAILURE_WITH_CLEAR = 9;

    /**
     * Stage-advance messages: each one starts the next upload step when handled.
     */
    private static final int MSG_START_VIDEO_UPLOAD_S3 = 10;
    private static final int MSG_START_INFO_UPLOAD = 11;

    /**
     * Failure messages: the handler maps the image, video and info failures to upload steps 1, 2
     * and 3 before saving the task.
     */
    private static final int MSG_IMAGE_UPLOAD_FAILURE_S3 = 12;
    private static final int MSG_VIDEO_UPLOAD_FAILURE_S3 = 13;
    private static final int MSG_INFO_UPLOAD_FAILURE = 14;
    private static final int MSG_START_VIDEO_UPLOAD_VSHOW = 15;
    private static final int MSG_IMAGE_UPLOAD_FAILURE_VSHOW = 16;
    private static final int MSG_VIDEO_UPLOAD_SUCCESS_VSHOW = 17;
    private static final int MSG_VIDEO_UPLOAD_FAILURE_VSHOW = 18;
    private static final int MSG_START_IMAGE_UPLOAD_S3 = 19;

    /**
     * Set to true synchronously in startUpload before any async work, so a second start is refused
     * at once; cleared by reset and by the failure paths.
     */
    private boolean uploading = false;

    /**
     * Cover bytes plus video bytes, set on the first video progress event; coverLength is set on
     * the first cover progress event. Both are zero between runs.
     */
    private int totalLength = 0;
    private int coverLength = 0;
    /**
     * Turns sent bytes into percent; lastProgress is the last percent posted, used to throttle
     * progress messages.
     */
    private float progressScale = 0f;
    private int lastProgress = 0;

    /**
     * Built by createPendingTask and completed by createPublishTask; startUpload and reset set it
     * back to null.
     */
    private UploadTask pendingTask = null;
    /**
     * The task being uploaded and the file it was loaded from. reset keeps both, so failure
     * handling can still save the task after reset.
     */
    private UploadTask currentTask;
    private String currentTaskPath;
    private List<UploadTask> taskList = null;

    private String logTag = "rVideoUploadManager1";
    private String fallbackLogTag = "VideoUploadManager";

    /**
     * Remote URLs of the uploaded cover and video, set by the listeners and read by
     * buildVideoInfoParams when the info post is built.
     */
    private String coverUrl = null;
    private String videoUrl = null;

    /**
     * Filled from the info post's response and handed to onUploadSuccess.
     */
    private String playUrl;
    private String videoId;
    private String sourceUrl;

    public boolean isUploading() {
        return uploading;
    }


    /**
     * Loads every task file of the logged-in user and deletes any that no longer loads, together
     * with its media files. Returns null when the folder is empty; otherwise it returns the tasks
     * newest first. While an upload runs, the file named after the current task's creation time is
     * skipped so it is not listed or deleted mid-upload.
     */
    public List<UploadTask> getValidUploadTasks(boolean keepExisting, Context context) {
        Log.d("advanceEdit", "getValidateUploadTasks");
        String userId = AppSettings.getInstance().getUser().getUser_id();
        String userDirectory = taskDirectory + userId + "/";
        new File(userDirectory).mkdirs();

        String[] files = new File(userDirectory).list();
        if (files == null || files.length == 0) {
            return null;
        }
        List<UploadTask> ret = new ArrayList<UploadTask>();
        for (String file : files) {
            if (uploading && file.equals(String.valueOf(currentTask.videoUploadTime))) {
                continue;
            }

            UploadTask task = loadTask(userDirectory + file, context);
            if (task != null) {
                ret.add(task);
            } else {
                deleteTaskFile(userDirectory + file);
            }
        }
        UploadTaskComparator comparator = new UploadTaskComparator();
        Collections.sort(ret, comparator);
        return ret;
    }

    /**
     * Orders tasks by creation time, newest first: a right-hand task created later makes the
     * result 1, which sorts the left-hand task after it.
     */
    public static class UploadTaskComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            UploadTask bean1 = (UploadTask) lhs;
            UploadTask bean2 = (UploadTask) rhs;
            return bean2.videoUploadTime - bean1.videoUploadTime > 0 ? 1 : -1;
        }
    }

    /**
     * Same load-or-delete pass as getValidUploadTasks, but over every user folder under the drafts
     * root, without sorting and without skipping the running task.
     */
    public List<VideoUploadManager.UploadTask> getAllUploadTasks(Context context) {
        List<VideoUploadManager.UploadTask> ret = new ArrayList<VideoUploadManager.UploadTask>();
        File f = new File(taskDirectory);
        File[] users = f.listFiles();
        if(users != null) {
            for (File user : users) {
                File[] files = user.listFiles();
                if(files != null) {
                    for (File file : files) {
                        VideoUploadManager.UploadTask task = loadTask(file.getAbsolutePath(), context);
                        if(task != null) {
                            ret.add(task);
                        } else {
                            deleteTaskFile(file.getAbsolutePath());
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns null when the JSON does not parse, lacks either media path, or names media files
     * that no longer exist. Tasks under the public root path go through migrateTask instead of the
     * file checks. When the stored install time differs from the current one, the saved step and
     * transfer ids are dropped and the new install time is set on the object but not written back
     * here.
     */
    private VideoUploadManager.UploadTask loadTask(String path, Context context) {
        VideoUploadManager.UploadTask bean = null;
        String jsonStr = readFile(path);
        if(jsonStr != null) {
            bean = JsonUtils.fromJson(jsonStr, VideoUploadManager.UploadTask.class);
            if(bean == null ||
                    bean.videoPath == null ||
                    bean.videoCoverPath == null) {
                return null;
            }
            // migrate tasks stored under the public root path
            if (bean.videoPath.startsWith(StoragePaths.publicRootPath)) {
                bean = migrateTask(path, bean);
            }else if(!new File(bean.videoPath).exists() || !new File(bean.videoCoverPath).exists()) {
                bean = null;
            } else {
                SharedPreferences pf = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
                long installTime = pf.getLong("installTime", 0);
                if(installTime != bean.appInstallTime) {
                    bean.setUploadState(null);
                    bean.appInstallTime = installTime;
                }
            }
        }
        return bean;
    }

    /**
     * Rewrites both media paths from the public root to the app root, clears the upload state and
     * saves the task back to its own file. Returns null if either moved file is missing or the
     * write throws.
     */
    public VideoUploadManager.UploadTask migrateTask(String path, VideoUploadManager.UploadTask task) {
        Logger.error(fallbackLogTag, task.videoPath + "  " + task.videoCoverPath);
        task.videoPath = task.videoPath.replace(StoragePaths.publicRootPath, StoragePaths.rootPath);
        task.videoCoverPath = task.videoCoverPath.replace(StoragePaths.publicRootPath, StoragePaths.rootPath);
        Logger.error(fallbackLogTag, task.videoPath + "  " + task.videoCoverPath);
        task.setUploadState(null);
        if(!new File(task.videoPath).exists() || !new File(task.videoCoverPath).exists()) {
            Logger.debug(fallbackLogTag, "!new File(bean.videoPath).exists()||!new File(bean.videoCoverPath).exists()");
            task = null;
        } else try {
            writeFile(path, JsonUtils.toJson(task));
        } catch (Exception e) {
            e.printStackTrace();
            task = null;
        }
        return task;
    }

    public void deleteTask(VideoUploadManager.UploadTask task) {
        if(task != null) {
            // Same path layout as getTaskPath and saveTask.
            String path = taskDirectory + task.userId + "/" + task.videoUploadTime;
            deleteTaskFile(path);
        }
    }

    public String getTaskPath(VideoUploadManager.UploadTask task) {
        return task == null ? null : taskDirectory + task.userId + "/" + task.videoUploadTime;
    }

    /**
     * Deletes the referenced video and cover files before the task's JSON file. If the JSON cannot
     * be read or parsed, the exception is caught and only the JSON file is removed.
     */
    public void deleteTaskFile(String path) {
        File file = new File(path);
        if(file.exists()) {
            String jsonStr = readFile(path);
            try {
                UploadTask task = JsonUtils.fromJson(jsonStr, VideoUploadManager.UploadTask.class);
                new File(task.videoPath).delete();
                new File(task.videoCoverPath).delete();
            } catch(Exception e) {
                e.printStackTrace();
            }
            file.delete();
        }
    }

    /**
     * Reports every refusal and failure through uploadHandler rather than by throwing. Returns
     * null while another upload runs or when the task cannot be loaded; when the network is down
     * it returns the loaded task without starting. Step 0 starts the S3 cover upload; any other
     * step resumes by sending the cover over the HTTP route.
     */
    public UploadTask startUpload(Activity activity, String taskPath, int step) {
        // Must be set before any S3 call, because S3Utils receives this activity.
        this.activity = activity;
        if(uploading) {
            Message m = new Message();
            m.what = MSG_UPLOAD_FAILURE;
            m.obj = "unfinished_upload";
            uploadHandler.sendMessage(m);
            return null;
        } else {
            //check whether the task is valid
            currentTask = loadTask(taskPath, activity);
            pendingTask = null;
            currentTaskPath = taskPath;
            if(currentTask == null) {
                // A task that fails to load is removed along with its media, and currentTask stays
                // null.
                deleteTaskFile(taskPath);
                Message m = new Message();
                m.what = MSG_UPLOAD_FAILURE;
                m.obj = "lost_file";
                uploadHandler.sendMessage(m);
            }

            // check whether network is available
            else if(!NetworkUtils.isNetworkAvailable()) {
                Message m = new Message();
                m.what = MSG_UPLOAD_FAILURE;
                m.obj = "network_unavailable";
                uploadHandler.sendMessage(m);
                return  currentTask;
            } else {
                uploading = true;

                uploadHandler.sendEmptyMessage(MSG_UPLOAD_START);
                // This flag stays true while a publish runs; cancelUpload and the failure paths
                // set it back to false.
                AppSettings.getInstance().setBoolean("AppExit",
                        "exitWhenPublish", true);
                if(step == 0) {
                    uploadCoverS3(currentTask.videoCoverPath);
                } else {
                    retryCoverUpload();
                }
            }
        }
        return currentTask;
    }

    /**
     * Writes the task to taskDirectory/userId/creationMillis and returns that path, or null when
     * serialization yields null or writing throws.
     */
    public String saveTask(UploadTask task) {
        String path = null;
        try {
            String taskJson = JsonUtils.toJson(task);
            Logger.debug(logTag, "addUploadTask   " + taskJson);
            if (taskJson != null) {
                String dir = taskDirectory + task.userId + "/";
                new File(dir).mkdirs();
                String taskPath = dir + task.videoUploadTime;
                writeFile(taskPath, taskJson);
                path = taskPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * The creation time taken here becomes the file name, the sort key and the folder entry that
     * getValidUploadTasks skips while uploading.
     */
    public void createPendingTask(Context context, String desc, List<TagBean> tags, List<FollowersAndFansBean.FollowersAndFans> ats, boolean facebookShare, boolean twitterShare, boolean instagramShare, boolean pathShare, boolean whatsappShare, String latitude, String longitude, MusicBean musicBean) {
        long createTime = System.currentTimeMillis();
        String userId = AppSettings.getInstance().getUser().getUser_id();
        SharedPreferences pf = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        long installTime = pf.getLong("installTime", 0);
        pendingTask = new UploadTask(userId, createTime, desc, tags, ats,
                facebookShare, twitterShare, instagramShare, pathShare, whatsappShare,
                latitude, longitude, installTime, musicBean);
    }

    /**
     * Returns null unless createPendingTask ran first. The size is read from the file at call
     * time, and the returned path is what startUpload expects.
     */
    public String createPublishTask(String videoPath, String coverPath, int duration, int width, int height) {
        Logger.debug("VideoOffScreenEncoder", "createPublishTask  " + videoPath + "  " + coverPath + "   " + duration);
        if (pendingTask == null) {
            return null;
        }
        pendingTask.videoPath = videoPath;
        pendingTask.videoCoverPath = coverPath;
        pendingTask.videoDuration = duration;
        pendingTask.videoSize = new File(videoPath).length();
        pendingTask.videoWidth = width;
        pendingTask.videoHeight = height;
        return saveTask(pendingTask);
    }

    /**
     * Overwrites the task file with currentTask, including its latest step and transfer ids; write
     * errors are only printed.
     */
    public void persistCurrentTask() {
        try {
            writeFile(currentTaskPath, JsonUtils.toJson(currentTask));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only S3 transfers with a recorded non-zero id are cancelled; the publish flag and all
     * progress state are cleared whether or not an upload was running.
     */
    public void cancelUpload() {
        if(uploading && currentTask != null) {
            if(currentTask.uploadState != null) {
                if(currentTask.uploadState.coverS3Id != 0) {
                    S3Utils.cancelUpload(currentTask.uploadState.coverS3Id);
                }
                if(currentTask.uploadState.videoS3Id != 0) {
                    S3Utils.cancelUpload(currentTask.uploadState.videoS3Id);
                }
            }
        }
        AppSettings.getInstance().setBoolean("AppExit",
                "exitWhenPublish", false);
        reset();
    }

    /**
     * Keeps currentTask, currentTaskPath, the S3 fallback flags and the success URLs; only run
     * state, progress counters, the pending task and the stage URLs are cleared.
     */
    public void reset() {
        uploading = false;
        coverLength = 0;
        totalLength = 0;
        progressScale = 0f;
        lastProgress = 0;
        pendingTask = null;
        coverUrl = null;
        videoUrl = null;

    }


    /**
     * Builds a JSON object keyed by tag position, so a tag at position 2 becomes the entry "2"
     * mapped to its tag id; a later tag at the same position replaces the earlier one. Returns
     * null for a null or empty list.
     */
    private String tagsToJson(List<TagBean> tags) {
        String res = null;
        if (tags != null && tags.size() != 0) {
            try {
                JSONObject jsonObject = new JSONObject();
                for (TagBean bean : tags) {
                    jsonObject.put(String.valueOf(bean.getPosition()), bean.getTagId());
                }
                res = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Joins user ids with "&", so ids a, b and c give "a&b&c"; null or empty input gives null.
     */
    private String atUidsToString(List<FollowersAndFansBean.FollowersAndFans> atUsers) {
        String res = null;
        if (atUsers != null && atUsers.size() != 0) {
            StringBuilder stringBuilder = new StringBuilder(atUsers.get(0).getUser_id());
            int size = atUsers.size();
            if(size > 1) {
                for (int i = 1; i < size; i++) {
                    stringBuilder.append("&");
                    stringBuilder.append(atUsers.get(i).getUser_id());
                }
            }
            res = stringBuilder.toString();
        }

        return res;
    }

    private Handler uploadHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage (Message msg) {
            // With no callback set, every message is dropped, including the stage-advance ones, so
            // a callback must be set before startUpload or the upload stops after its first stage.
            if (callback == null) {
                return;
            }
            Logger.debug(logTag, "uploadHandler   handlemessage  " + msg.what + "   " + (String) msg.obj + "   " + msg.arg1);

            switch (msg.what) {
                case MSG_START_IMAGE_UPLOAD_S3:
                    // Clearing the state and saving before restarting means a crash mid-transfer
                    // leaves no stale ids on disk.
                    currentTask.uploadState = null;
                    persistCurrentTask();
                    uploadCoverS3(currentTask.videoCoverPath);
                    break;
                case MSG_START_VIDEO_UPLOAD_S3:
                    uploadVideoS3(currentTask.videoPath);
                    break;
                case MSG_START_VIDEO_UPLOAD_VSHOW:
                    // The HTTP-route stages check uploading so that a run cancelled while a
                    // request was in flight does not go on to the next stage.
                    if (!uploading) break;
                    uploadVideoVshow(currentTask.videoPath);
                    break;
                case MSG_VIDEO_UPLOAD_SUCCESS_VSHOW:
                // Both routes meet here: the HTTP video success and the S3 video completion each
                // lead to the same info post.
                case MSG_START_INFO_UPLOAD:
                    if (!uploading) break;
                    //upload info
                    HashMap<String, String> version = buildVersionParams();
                    HashMap<String, String> postCommand = buildVideoInfoParams();
                    uploadVideoInfo(version, postCommand);
                    break;
                case MSG_UPLOAD_SUCCESS:
                    callback.onUploadSuccess(currentTask, videoId, sourceUrl, playUrl);
                    reset();
                    break;
                case MSG_IMAGE_UPLOAD_FAILURE_S3:
                    // S3 reports a failure both through a FAILED state and through onError. If
                    // bytes were already sent, the task fails at step 1. If not, the first report
                    // starts a single HTTP-route retry of the cover, and coverFallbackStarted
                    // makes later reports of the same attempt do nothing.
                    if(hasUploadedBytes) {
                        currentTask.setUploadStep(1);
                        handleUploadFailure(msg);
                    } else if (!coverFallbackStarted) {
                        coverFallbackStarted = true;
                        retryCoverUpload();
                    }
                    break;
                case MSG_IMAGE_UPLOAD_FAILURE_VSHOW:
                    currentTask.setUploadStep(1);
                    handleUploadFailure(msg);
                    break;
                case MSG_UPLOAD_FAILURE:
                    // Reports the failure once here and again through handleUploadFailure, which
                    // also saves the task. A refused second start leaves the running upload as is.
                    if ("unfinished_upload".equals(msg.obj)) {
                        callback.onUploadFailure(msg.what, (String) msg.obj);
                        break;
                    }
                    uploading = false;
                    callback.onUploadFailure(msg.what, (String) msg.obj);
                    handleUploadFailure(msg);
                    break;
                case MSG_INFO_UPLOAD_FAILURE:
                    // Step 3 records that both files were uploaded and only the info post failed.
                    currentTask.setUploadStep(3);
                    handleUploadFailure(msg);
                    break;
                case MSG_PROGRESS:
                    callback.onProgress(msg.arg1);
                    break;
                case MSG_VIDEO_UPLOAD_FAILURE_VSHOW:
                case MSG_VIDEO_UPLOAD_FAILURE_S3:
                    // Both routes record step 2 when the video fails.
                    currentTask.setUploadStep(2);
                    handleUploadFailure(msg);
                    break;
                // Sent by a successful info post just before MSG_UPLOAD_SUCCESS. Because messages
                // are handled in order, the task's JSON file is deleted and the flags are cleared
                // before onUploadSuccess runs; the media files are kept, and callers see code 9
                // with a null description first.
                case MSG_UPLOAD_FAILURE_WITH_CLEAR:
                    uploading = false;
                    AppSettings.getInstance().setBoolean("AppExit",
                            "exitWhenPublish", false);
                    new File(currentTaskPath).delete();
                    callback.onUploadFailure(msg.what, null);
                    break;
                case MSG_UPLOAD_START:
                    // uploading is already true from startUpload; setting it again keeps the flag
                    // true if this message is handled after the refusal check.
                    uploading = true;
                    callback.onUploadStart();
                    break;
            }
        }
    };

    /**
     * The order matters: reset clears the run state first, then persistCurrentTask saves the task
     * with the step just recorded, so a later startUpload with that step can resume. The callback
     * always gets code 7 with a null description. The analytics label follows msg.what, and any
     * other code gives a null label.
     */
    private void handleUploadFailure(Message msg) {
        uploading = false;
        AppSettings.getInstance().setBoolean("AppExit",
                "exitWhenPublish", false);
        reset();

        persistCurrentTask();
        callback.onUploadFailure(MSG_UPLOAD_FAILURE, null);

        String error = null;
        if(msg != null) {
            switch (msg.what) {
                case MSG_IMAGE_UPLOAD_FAILURE_S3:
                case MSG_IMAGE_UPLOAD_FAILURE_VSHOW:
                    error = "upload_image_failed";
                    break;
                case MSG_VIDEO_UPLOAD_FAILURE_S3:
                case MSG_VIDEO_UPLOAD_FAILURE_VSHOW:
                    error = "upload_video_failed";
                    break;
                case MSG_INFO_UPLOAD_FAILURE:
                    error = "upload_info_failed";
                    break;
                case MSG_UPLOAD_FAILURE:
                    String reason = (String)msg.obj;
                    error = "upload_image_failed";
                    break;
            }
        }

        CommonTools.trackEventWithLabel("视频上传失败", error, NetworkUtils.getNetworkTypeName());
    }

    private HashMap<String, String> buildVideoInfoParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject o = new JSONObject();
        try {
            o.put("description", currentTask.videoDesc);
            o.put("size", "" + currentTask.videoSize);
            // Milliseconds to whole seconds, truncated: 15800 becomes 15.
            o.put("duration", String.valueOf((int) (currentTask.videoDuration  * 0.001f)));
            // Both URLs must have been set by the listeners by now; reset clears them, so they are
            // only valid within one run.
            o.put("img_url", coverUrl);
            o.put("source_url", videoUrl);
            o.put("tags", tagsToJson(currentTask.videoTagList));
            o.put("at_uids", atUidsToString(currentTask.videoAtUsers));
            o.put("latitude", currentTask.latitude);
            o.put("longitude", currentTask.longitude);
            o.put("device_name", CommonTools.getModel());
            o.put("width", currentTask.videoWidth);
            o.put("height", currentTask.videoHeight);
            if (currentTask.musicBean != null) {
                int musicType = currentTask.musicBean.getMusicType();
                o.put("mv_type", musicType);
                // Music of type 3 is sent by title; every other type is sent by id.
                if (musicType == 3) {
                    o.put("music_title", currentTask.musicBean.getMusicName());
                } else {
                    o.put("music_id", currentTask.musicBean.getMusicId());
                }
            }
            // If any put throws, the exception is printed and the map comes back without
            // "video_info".
            params.put("video_info", o.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private HashMap<String, String> buildVersionParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("platform_version", CommonTools.getOsVersion());
        params.put("version", String.valueOf(CommonTools.getAppVersionCode()));
        return params;
    }

    /**
     * Listener for the S3 cover transfer. Its callbacks only post messages or update shared
     * fields, and the handler does the rest.
     */
    private TransferListener coverListener = new TransferListener() {
        @Override
        public void onStateChanged (int id, TransferState state) {
            Logger.debug(logTag, "mImageListener  onStateChanged  " + state.toString());
            if (state.equals(TransferState.COMPLETED)) {
                // The video stage starts on the main thread only after this callback returns, and
                // coverUrl is not read until the later info stage, so the URL is ready in time.
                uploadHandler.sendEmptyMessage(MSG_START_VIDEO_UPLOAD_S3);
                String key = S3Utils.getUploadUrl(currentTask.uploadState.coverS3Id, activity);
                coverUrl = S3Utils.getBucketUrl("https://media-bucket.example/") + key;
            }
            if (state.equals(TransferState.FAILED)) {
                uploadHandler.sendEmptyMessage(MSG_IMAGE_UPLOAD_FAILURE_S3);
            }

        }
        @Override
        public void onProgressChanged (int id, long bytesCurrent, long bytesTotal) {
            Logger.debug(logTag, "onProgressChanged  " + bytesCurrent + "  " + bytesTotal);
            // On the first event the percent scale covers the cover, the whole video file and 500
            // extra bytes. A 100000-byte cover and a 900000-byte video give 100 / 1000500, so a
            // fully sent cover shows 9 percent.
            if(coverLength == 0) {
                coverLength = (int)bytesTotal;
                progressScale = 100.0f / (coverLength + new File(currentTask.videoPath).length() + 500);
            }
            if(bytesCurrent > 0) {
                // Any sent byte rules out the HTTP fallback, so a failure after this point fails
                // the task at step 1.
                hasUploadedBytes = true;
            }
            int progress = (int)(bytesCurrent * progressScale);
            // A percent is posted only when it rises by more than 5 over the last one sent, or
            // when the transfer is complete: from 10, a new 14 is dropped and a 16 is posted.
            if (progress <= lastProgress ||(progress - lastProgress <= 5 && bytesCurrent != bytesTotal)) {
                return;
            }
            lastProgress = progress;
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.arg1 = lastProgress;
            Logger.debug(logTag, "ARG1  image  " + lastProgress + "    " + bytesCurrent + "     " + bytesTotal);
            uploadHandler.sendMessage(msg);
        }
        @Override
        public void onError (int id, Exception e) {
            Logger.error(logTag, "mImageListener  error  " + e.getLocalizedMessage());
            Message msg = new Message();
            msg.what = MSG_IMAGE_UPLOAD_FAILURE_S3;
            msg.obj = "cover upload  " + e.getLocalizedMessage();
            // arg1 carries the S3 transfer id for the handler's log line.
            msg.arg1 = id;
            uploadHandler.sendMessage(msg);
        }
    };

    /**
     * Both flags are reset by uploadCoverS3 at the start of each S3 cover attempt and are read by
     * the MSG_IMAGE_UPLOAD_FAILURE_S3 case.
     */
    private boolean hasUploadedBytes = false;
    private boolean coverFallbackStarted = false;

    private TextHttpResponseHandler coverVshowListener = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String content, Throwable t) {
            Logger.error(logTag, "mCoverVshowListener  error  " + t.getLocalizedMessage());
            Message msg = new Message();
            msg.what = MSG_IMAGE_UPLOAD_FAILURE_VSHOW;
            msg.obj = "cover upload  " + t.getLocalizedMessage();
            uploadHandler.sendMessage(msg);
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            Logger.debug(logTag, "mCoverVshowListener " + statusCode + "  " + content);
            Message msg = new Message();
            try {
                VshowUploadBean responseBean = JsonUtils.fromJson(content, VshowUploadBean.class);
                // Success needs head status 0 and a non-empty source_url. A parse error, a null
                // head or body, or any other status counts as a cover failure at step 1.
                if (responseBean.getHead().getStatus() == 0 && !TextUtils.isEmpty(responseBean.getBody().getSource_url())) {
                    msg.what = MSG_START_VIDEO_UPLOAD_VSHOW;
                    coverUrl = responseBean.getBody().getSource_url();
                } else {
                    msg.what = MSG_IMAGE_UPLOAD_FAILURE_VSHOW;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = MSG_IMAGE_UPLOAD_FAILURE_VSHOW;
            }
            uploadHandler.sendMessage(msg);
        }
        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            Logger.debug(logTag, "mCoverVshowListener onProgress  " + bytesWritten + "   " + totalSize);
            // Same scale and throttle as the S3 cover listener, but these events never set
            // hasUploadedBytes.
            if(coverLength == 0) {
                coverLength = (int)totalSize;
                progressScale = 100.0f / (coverLength + new File(currentTask.videoPath).length() + 500);
            }

            int progress = (int)(bytesWritten * progressScale);
            if (progress <= lastProgress ||(progress - lastProgress <= 5 && bytesWritten != totalSize)) {
                return;
            }
            lastProgress = progress;
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.arg1 = lastProgress;
            Logger.debug(logTag, "ARG1  image  " + lastProgress + "    " + bytesWritten + "     " + totalSize);
            uploadHandler.sendMessage(msg);
        }
    };

    /**
     * Sends the cover over the HTTP route, whose success goes on to send the video the same way.
     * Used for the S3 fallback and for resuming at any non-zero step.
     */
    public void retryCoverUpload() {
        uploadCoverVshow(currentTask.videoCoverPath);
    }

    private TransferListener videoListener = new TransferListener() {
        @Override
        public void onStateChanged (int id, TransferState state) {
            Logger.debug(logTag, "mVideoListener  " + state.toString());
            if(TransferState.COMPLETED.equals(state)) {
                uploadHandler.sendEmptyMessage(MSG_START_INFO_UPLOAD);
                String key = S3Utils.getUploadUrl(currentTask.uploadState.videoS3Id, activity);
                videoUrl = S3Utils.getBucketUrl("https://media-bucket.example/") + key;
            }
            if (state.equals(TransferState.FAILED)) {
                uploadHandler.sendEmptyMessage(MSG_VIDEO_UPLOAD_FAILURE_S3);
            }
        }

        @Override
        public void onProgressChanged (int id, long bytesCurrent, long bytesTotal) {
            // The scale is recomputed on the first video event as the cover bytes plus the
            // reported video total, without the 500-byte padding.
            if(totalLength == 0) {
                totalLength = (int)(coverLength + bytesTotal);
                progressScale = 100.0f / totalLength;
                Logger.debug(logTag, "VIDEO LENGTH  " + new File(currentTask.videoPath).length() + "    " + bytesTotal);
            }

            // The cover's bytes are added so the bar goes on from where the cover left it: with a
            // 100000-byte cover and a 900000-byte video, 450000 sent video bytes give 55 percent.
            int progress = (int)((bytesCurrent + coverLength) * progressScale);
            if (progress <= lastProgress || (progress - lastProgress <= 5 && bytesCurrent != bytesTotal)) {
                return;
            }
            lastProgress = progress;
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.arg1 = lastProgress;
            uploadHandler.sendMessage(msg);
            Logger.debug(logTag, "ARG1 video   " + lastProgress + "    " + bytesCurrent + "     " + bytesTotal);
        }
        @Override
        public void onError (int id, Exception e) {
            Logger.error(logTag, "mVideoListener  ERROR  " + e.getLocalizedMessage());
            Message msg = new Message();
            msg.what = MSG_VIDEO_UPLOAD_FAILURE_S3;
            msg.obj = "video upload " + e.getLocalizedMessage();
            msg.arg1 = id;
            uploadHandler.sendMessage(msg);
        }
    };

    private TextHttpResponseHandler videoVshowListener = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, String content, Throwable t) {
            Logger.error(logTag, "mVideoVshowListener  ERROR  " + t.getLocalizedMessage());
            Message msg = new Message();
            msg.what = MSG_VIDEO_UPLOAD_FAILURE_VSHOW;
            msg.obj = "video upload " + t.getLocalizedMessage();
            uploadHandler.sendMessage(msg);
        }
        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            Logger.debug(logTag, "mVideoVshowListener " + statusCode + "  " + content);
            Message msg = new Message();
            try {
                VshowUploadBean responseBean = JsonUtils.fromJson(content, VshowUploadBean.class);
                // The same status and URL check as the cover upload; a success goes straight to
                // the info post.
                if (responseBean.getHead().getStatus() == 0 && !TextUtils.isEmpty(responseBean.getBody().getSource_url())) {
                    msg.what = MSG_VIDEO_UPLOAD_SUCCESS_VSHOW;
                    videoUrl = responseBean.getBody().getSource_url();
                } else {
                    msg.what = MSG_VIDEO_UPLOAD_FAILURE_VSHOW;
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = MSG_VIDEO_UPLOAD_FAILURE_VSHOW;
            }
            uploadHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Same progress math as the S3 video listener, fed from the HTTP upload's byte counts.
            if(totalLength == 0) {
                totalLength = (int)(coverLength + totalSize);
                progressScale = 100.0f / totalLength;
                Logger.debug(logTag, "VIDEO LENGTH  " + new File(currentTask.videoPath).length() + "    " + totalSize);
            }

            int progress = (int)((bytesWritten + coverLength) * progressScale);
            if (progress <= lastProgress ||(progress - lastProgress <= 5 && bytesWritten != totalSize)) {
                return;
            }
            lastProgress = progress;
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.arg1 = lastProgress;
            uploadHandler.sendMessage(msg);
            Logger.debug(logTag, "ARG1 video   " + lastProgress + "    " + bytesWritten + "     " + totalSize);
        }
    };

    /**
     * Set by startUpload and passed to S3Utils for uploads and URL lookups.
     */
    private Activity activity;

    private void uploadCoverS3(String coverPath) {
        hasUploadedBytes = false;
        coverFallbackStarted = false;
        // An id of 0 is not stored, so cancelUpload finds nothing to cancel for that attempt.
        int id = S3Utils.upload(coverPath, coverListener, 3, activity);
        if (id != 0) {
            currentTask.setCoverS3Id(id);
        }
        Logger.debug(logTag, "uploadCoverS3   id " + id);
    }

    public void uploadCoverVshow(String coverPath) {
            ApiClient.uploadFile(coverPath, coverVshowListener);
    }

    public void uploadVideoVshow(String videoPath) {
        ApiClient.uploadFile(videoPath, videoVshowListener);
    }

    private void uploadVideoS3(String videoPath) {
        int id = S3Utils.upload(videoPath, videoListener, 1, activity);
        // Unlike the cover, the id is stored even when it is 0.
        currentTask.setVideoS3Id(id);
        Logger.debug(logTag, "uploadVideoS3  ID  " + id);
    }

    private void uploadVideoInfo(HashMap<String, String> version,
                                 HashMap<String, String> postCommand) {
        ApiClient.postForm(ApiUrls.baseUrl + ApiUrls.uploadInfoPath, version, postCommand, new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Throwable t) {
                Logger.error(logTag, "UPLOAD INFO  ERROR  ");
                uploadHandler.sendEmptyMessage(MSG_INFO_UPLOAD_FAILURE);
            }
            @Override
            public void onSuccess(int statusCode, String responseInfo) {
                Log.e(logTag, "upload info  responseInfo  " + responseInfo);
                // An empty response, a failed parse or a missing head counts as an info failure at
                // step 3.
                VideoUploadSuccessInfo videoSuccessBean = TextUtils.isEmpty(responseInfo) ? null : JsonUtils.fromJson(responseInfo, VideoUploadSuccessInfo.class);
                if (videoSuccessBean != null && videoSuccessBean.getHead() != null) {
                    if (videoSuccessBean.getHead().getStatus() == 0) {
                        VideoUploadSuccessInfo.Body body = videoSuccessBean.getBody();
                        if (body != null) {
                            playUrl = body.getPlay_url();
                            sourceUrl = body.getSource_url();
                            // videoId is the text after the last "=" of playUrl, so a play URL
                            // ending in "?vid=abc" gives "abc"; with no "=" the whole URL is used.
                            // A missing body still counts as a success, with null ids.
                            videoId = playUrl == null ? null : playUrl.substring(playUrl.lastIndexOf("=")+1);
                        }
                        // Posted in this order so the task file is deleted before the success
                        // callback runs.
                        uploadHandler.sendEmptyMessage(MSG_UPLOAD_FAILURE_WITH_CLEAR);
                        uploadHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
                    } else {
                        // The server's message is put after a colon in msg.obj;
                        // handleUploadFailure reports only the code.
                        String errorInfo = ":" + videoSuccessBean.getHead().getMsg();
                        Message msg = new Message();
                        msg.what = MSG_INFO_UPLOAD_FAILURE;
                        msg.obj = errorInfo;
                        uploadHandler.sendMessage(msg);
                    }
                } else {
                    uploadHandler.sendEmptyMessage(MSG_INFO_UPLOAD_FAILURE);
                }
            }
        });
    }

    /**
     * Replaces any existing file. The text is encoded with the platform default charset, and
     * exceptions pass to the caller.
     */
    public void writeFile(String filePath, String fileContent) throws Exception {
        FileOutputStream out = new FileOutputStream(filePath);
        out.write(fileContent.getBytes());
        out.close();
    }

    /**
     * Reads as many bytes as available() reports in a single read and decodes them as UTF-8. Any
     * failure is printed and gives an empty string, never null.
     */
    public static String readFile(String filePath) {
        String fileContent = "";
        try {

            FileInputStream in = new FileInputStream(filePath);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            fileContent = new String(buffer, "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileContent;
    }
}
