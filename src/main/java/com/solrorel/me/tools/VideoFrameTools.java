/*
 * Extracts a given number of frames from a time range of a video into image files through the
 * native CoverUtils decoder, with at most one decode running at a time. getFrames and stop push
 * tasks onto a stack and call runTask. runTask starts or stops work based only on the newest task
 * and discards the older pending ones. Decoding runs on a new thread. The decoder's listener
 * forwards per-frame progress to the current task's listener, and on finish clears mDecoding and
 * calls runTask again to start whatever was pushed meanwhile.
 */
package com.solrorel.me.tools;

import com.solrorel.vshowapp.recorder.CoverUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

public class VideoFrameTools {

    static public interface VideoFrameToolListener {
        public void videoFrame(int index, int frameNum);
    }

    /**
     * 单例入口
     */
    public static VideoFrameTools getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VideoFrameTools();
        }
        return INSTANCE;
    }
    private static VideoFrameTools INSTANCE = null;

    /**
     * 入栈执行，如当前还在解码，则待当前解码结束后执行
     *
     * @param videoPath    视频路径
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @param frameNum     总共取多少帧
     * @param picturePath  图片保存路径
     * @param listener     回调
     */
    public void getFrames(String videoPath, String picturePath, int startTime, int endTime, int frameNum, VideoFrameToolListener listener) {
        Logger.d(TAG, "getFrames  " + videoPath + "   " + picturePath + "  " + startTime + "   " + endTime + "   " + frameNum);
        FrameTask task = new FrameTask(videoPath, picturePath, startTime, endTime, frameNum, listener);
        // push puts the task at the head, where runTask's peek finds it, so the newest request
        // wins.
        mTasks.push(task);
        runTask();
    }

    /**
     * 退出解码，如当前还在解码，则中止当前解码任务
     */
    public void stop() {
        Logger.d(TAG, "stop");
        // The no-argument constructor makes a stop task with no video, path or listener.
        FrameTask task = new FrameTask();
        mTasks.push(task);
        runTask();
    }


    public static class FrameTask {
        public static int TASK_DECODE = 1;
        public static int TACK_STOP = 2;
        public int taskType;
        public String picturePath;
        public String videoPath;
        public int startTime;
        public int endTime;
        public int frameNum;
        public VideoFrameToolListener listener;

        public FrameTask(String videoPath, String picturePath, int startTime, int endTime, int frameNum, VideoFrameToolListener listener) {
            taskType = TASK_DECODE;
            this.videoPath = videoPath;
            this.startTime = startTime;
            this.endTime = endTime;
            this.frameNum = frameNum;
            this.listener = listener;
            this.picturePath = picturePath;
        }

        public FrameTask() {
            taskType = TACK_STOP;
        }
    }

    /**
     * While decoding, a stop task on top is taken and the native stop called, but a decode task
     * waits until the finish callback. When idle, a decode task on top starts, while a stop task
     * on top is left in place. For example, pushing B then C during decode A leaves [C, B], and
     * finishing A starts C and discards B.
     */
    final void runTask() {
        FrameTask task = mTasks.peek();
        if (mDecoding) {
            if ((task != null) && task.taskType == FrameTask.TACK_STOP) {
                // A stop task becomes current, so later progress callbacks are not forwarded to
                // the previous decode task's listener.
                mCurrentTask = mTasks.pop();
                mTasks.clear();
                stopDecode();
            }
        } else {
            if (task != null) {
                if (task.taskType == FrameTask.TASK_DECODE) {
                    mCurrentTask = mTasks.pop();
                    mTasks.clear();
                    startDecode(mCurrentTask);
                }
            } else {
                mCurrentTask = null;
            }
        }
    }

    private void startDecode(final FrameTask task) {
        Logger.e(TAG, "startDecodeVideo  " + task.startTime + "  " + task.endTime + "  " + task.frameNum + "  " + task.videoPath + "  " + task.picturePath);
        // A missing video returns with mDecoding still false and the task already popped, so its
        // listener never hears anything.
        if (task.videoPath == null || !new File(task.videoPath).exists()) {
            return;
        }
        mDecoding = true;
        // picturePath must be non-null, since the File constructor rejects null.
        new File(task.picturePath).mkdirs();
        mCoverUtils.setDecodeToSDResultListener(mDecodeListener);

        new Thread() {
            public void run() {
                mCoverUtils.nativeCoverPicIinit();
                mCoverUtils.nativeSetPath(task.videoPath, task.picturePath);
                mCoverUtils.nativeStartGetPic(480, 480, task.frameNum, task.startTime, task.endTime);
            }
        }.start();
    }

    private void stopDecode() {
        Logger.d(TAG, "stopDecode  ");
        if (mCoverUtils != null) {
            mCoverUtils.nativeStopGetPic();
        }
    }

    private Deque<FrameTask> mTasks = new ArrayDeque<>();
    CoverUtils mCoverUtils = new CoverUtils();
    boolean mDecoding = false;
    FrameTask mCurrentTask;
    String TAG = "VideoFrameTools";

    //解码回调
    private CoverUtils.DecodeToSDResultListener mDecodeListener = new CoverUtils.DecodeToSDResultListener() {
        @Override
        public void decodeToSdcard(int index, int frameNum, boolean isFinish) {

            Logger.e(TAG, "decodeToSdcard   " + index + "  " + frameNum + "  " + isFinish);
            if (isFinish) {
                // Marks the decoder idle before runTask so a waiting decode task can start.
                mDecoding = false;
                runTask();
            } else {
                // Progress callbacks mark decoding as active again.
                mDecoding = true;
                //回调
                if (mCurrentTask != null && mCurrentTask.taskType == FrameTask.TASK_DECODE && mCurrentTask.listener != null) {
                    mCurrentTask.listener.videoFrame(index, frameNum);
                }
            }
        }
    };

}
