/*
 * Runs frame-extraction jobs one at a time on a single native CoverUtils decoder. Requests and
 * stop commands are pushed onto the head of a deque, and dispatchNext looks only at the newest
 * entry. When idle, it starts the newest decode task and discards every older entry; while
 * decoding, it acts only on a stop at the head. Decoding runs on a new thread. The listener
 * forwards progress to the current task's callback, and on completion it clears the decoding flag
 * and dispatches whatever was queued meanwhile.
 */
package com.solrorel.me.tools;

import com.solrorel.vshowapp.recorder.CoverUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * 获取视频帧的工具类
 */
public class VideoFrameExtractor {

    private static VideoFrameExtractor instance;
    /**
     * push and peek both work on the head, so the deque behaves as a stack and the most recent
     * request wins.
     */
    private Deque<FrameTask> taskQueue = new ArrayDeque<>();
    private FrameTask currentTask;
    private CoverUtils coverUtils = new CoverUtils();
    /**
     * Set before the decode thread starts and cleared only by the completion callback;
     * dispatchNext branches on it.
     */
    private boolean decoding = false;
    private String TAG = "VideoFrameTools";

    public static VideoFrameExtractor getInstance() {
        if (instance == null) {
            instance = new VideoFrameExtractor();
        }
        return instance;
    }

    /**
     * 获取视频帧
     *
     * @param videoPath  视频的本地路径
     * @param outputDir  输出目录
     * @param startTime  开始时间
     * @param endTIme    结束时间
     * @param frameCount 帧数量
     * @param callback   回调
     */
    public void requestFrames(String videoPath, String outputDir, int startTime, int endTIme, int frameCount, FrameCallback callback) {
        Logger.i(TAG, "getFrames  " + videoPath + "   " + outputDir + "  " + startTime + "   " + endTIme + "   " + frameCount);

        FrameTask task = new FrameTask(videoPath, outputDir, startTime, endTIme, frameCount, callback);

        // While a decode is running, this task waits in the queue; if several arrive before
        // completion, only the last one pushed is started.
        taskQueue.push(task);
        dispatchNext();
    }

    /**
     * 停止渲染
     */
    public void stop() {
        Logger.i(TAG, "stop");
        FrameTask task = new FrameTask();
        taskQueue.push(task);
        dispatchNext();
    }

    private void dispatchNext() {
        FrameTask task = taskQueue.peek();
        if (decoding) {
            // A decode task at the head is left queued until completion is reported. The stop
            // becomes currentTask, so later progress no longer reaches the old callback.
            if (task != null && task.type == FrameTask.TYPE_STOP) { //如果正在解码,收到停止任务则停止解码
                currentTask = taskQueue.pop();
                taskQueue.clear(); //后面的所有任务都要抛弃
                stopDecode();
            }
            //解码中才能接收暂停的任务
        } else {
            if (task != null) {
                // When idle, a stop at the head does nothing and stays queued until a newer
                // request is pushed over it and cleared along with it.
                if (task.type == FrameTask.TYPE_DECODE) {
                    currentTask = taskQueue.pop();
                    taskQueue.clear(); //后面的所有任务都要抛弃
                    startDecode(currentTask);
                }
            } else {
                currentTask = null;
            }
            //暂停的任务都不接收
        }
    }

    private void startDecode(FrameTask task) {

        Logger.d(TAG, "startDecodeVideo  " + task.startTime + "  " + task.endTime + "  " + task.frameCount + "  " + task.videoPath + "  " + task.outputDir);

        // A missing file returns before decoding is set, so the task is dropped with no callback
        // and the extractor stays idle.
        if (task.videoPath == null || !new File(task.videoPath).exists()) {
            return;
        }

        decoding = true;
        new File(task.outputDir).mkdirs();
        coverUtils.setDecodeToSDResultListener(decodeListener);
        // The native init, setPath and start calls are issued in that order on a new thread, so
        // the caller is not blocked.
        Thread thread = new Thread() {
            @Override
            public void run() {
                coverUtils.nativeCoverPicIinit();
                coverUtils.nativeSetPath(task.videoPath, task.outputDir);
                coverUtils.nativeStartGetPic(480, 480, task.frameCount, task.startTime, task.endTime);
            }
        };
        thread.start();
    }

    private void stopDecode() {
        Logger.i(TAG, "stopDecode  ");
        if (coverUtils != null) {
            coverUtils.nativeStopGetPic();
        }

    }


    private CoverUtils.DecodeToSDResultListener decodeListener = new CoverUtils.DecodeToSDResultListener() {
        @Override
        public void decodeToSdcard(int value1, int value2, boolean flag) {
            Logger.d(TAG, "decodeToSdcard   " + value1 + "  " + value2 + "  " + flag);
            // true means decoding has ended, so anything queued during the decode is dispatched
            // now.
            if (flag) {
                //解码结束
                decoding = false;
                dispatchNext();

            } else {

                decoding = true;
                // Progress goes out only while currentTask is a decode task, which stops
                // onProgress after a stop command.
                if (currentTask != null && currentTask.type == FrameTask.TYPE_DECODE) {
                    if (currentTask.callback != null) {
                        currentTask.callback.onProgress(value1, value2);
                    }
                }

            }
        }
    };


    public interface FrameCallback {

        void onProgress(int index, int timeMs);


    }

    /**
     * The full constructor makes a decode request; the no-argument one makes a stop command with
     * every other field left unset.
     */
    public static class FrameTask {
        public static int TYPE_DECODE = 1;
        public static int TYPE_STOP = 2;
        public int startTime;
        public int endTime;
        public int frameCount;
        public int type;
        public String videoPath;
        public String outputDir;
        public FrameCallback callback;

        public FrameTask(String videoPath, String outputDir, int startTime, int endTime, int frameCount, FrameCallback callback) {
            type = TYPE_DECODE;
            this.videoPath = videoPath;
            this.startTime = startTime;
            this.endTime = endTime;
            this.frameCount = frameCount;
            this.callback = callback;
            this.outputDir = outputDir;
        }

        public FrameTask() {
            type = TYPE_STOP;
        }


    }
}
