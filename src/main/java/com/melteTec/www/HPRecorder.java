/*
 * Drives one recording by tying a MediaVideoTrack and a MediaAudioTrack to a shared MP4 sink.
 * Settings arrive through control code 200 and must be stored before start. start opens a new part
 * file, registers video and audio sources on the sink and starts both tracks writing into it. Both
 * tracks report to one FinishedEvent, which closes the sink and sends the finish event only after
 * it has seen both the audio and the video completion. The remaining control codes forward camera,
 * filter, sticker, gesture, speed, pause and seek requests to the tracks.
 */
package com.melteTec.www;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

class HPRecorder extends AVRecorder {
    private static final String TAG = "HPRecorder";

    private View mCameraView;
    private MediaVideoTrack mVideoTrack;
    private MediaAudioTrack mAudioTrack;
    private AMediaSink mMediaSink;
    /**
     * Single completion listener handed to both tracks in the constructor; it sets the two
     * finished flags below.
     */
    private FinishedEvent mFinishedEvent = new FinishedEvent();
    private String mMediaFileName;
    private IEvent mRecorderCallback;

    /**
     * Encoding settings copied by onSetParam and read by start; they stay 0 until code 200 has
     * been handled.
     */
    private int mEncodingVideoWidth;
    private int mEncodingVideoHeight;
    private int mVideoBitrate;
    private int mFPS;
    private int mSampleRate;
    private int mChannel;
    /**
     * Audio window for the MV path. The end defaults to -1, both in the constructor and when the
     * bundle has no epos.
     */
    private int mAudioStartPosition;
    private int mAudioEndPosition;
    private String mMvPath;
    private boolean mIsFirstPartOfMP4s;
    private int mEncodedSize;
    private float mSpeed;
    private boolean mWithMV;
    /**
     * True from start until stop; onSetSpeed consults it before pushing a new speed to the tracks.
     */
    private boolean mIsRecording;
    /**
     * Set by FinishedEvent as each track reports, and cleared by start so that each part needs
     * both reports again.
     */
    private boolean mAudioFinished;
    private boolean mVideoFinished;

    /**
     * Audio bitrate handed to the audio track on start; BPP is the bits-per-pixel factor used by
     * calcBitRate.
     */
    private int mBitrate;
    private float BPP;

    /**
     * Both tracks are built here around the shared FinishedEvent, so init only wires callbacks and
     * the camera view.
     */
    HPRecorder(Context context) {
        mAudioTrack = new MediaAudioTrack(context, mFinishedEvent);
        mVideoTrack = new MediaVideoTrack(context, mFinishedEvent);
        mAudioStartPosition = 0;
        mAudioEndPosition = -1;
        mIsFirstPartOfMP4s = false;
        mSpeed = 1.0f;
        mWithMV = false;
        mIsRecording = false;
        mAudioFinished = false;
        mVideoFinished = false;

        BPP =  0.215f;
        mBitrate =  128000;
    }

    @Override
    View getCameraView() {
        return mCameraView;
    }

    @Override
    long getPlayerCurrentPosition() {
        // Playback position comes from the audio track, and is 0 once release has dropped it.
        if (mAudioTrack != null)
            return mAudioTrack.getCurrentPosition();
        return 0;
    }

    @Override
    int init(IEvent audioEvent, IEvent audioFinishEvent,
            int facing, IEvent videoEvent, IEvent videoFinishEvent) {
        mAudioTrack.init(audioEvent, audioFinishEvent);
        mVideoTrack.init(facing, videoEvent, videoFinishEvent);
        // The cast requires the video track's view to be a SurfaceView; any other view type throws
        // ClassCastException.
        mCameraView = (SurfaceView) mVideoTrack.getCameraView();
        return 0;
    }

    @Override
    void release() {
        // Tracks are nulled after release, which makes the null-checked handlers no-ops. init and
        // start dereference the tracks directly, so they must not follow release.
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
        if (mVideoTrack != null) {
            mVideoTrack.release();
            mVideoTrack = null;
        }
    }

    /**
     * Bitrate is bits per pixel times fps times width times height. At 30 fps and 1280x720 that is
     * 0.215 x 30 x 921600, about 5944320, logged as 5.67 Mbps with Mbps counted as 1024x1024 bits.
     * Widths above 1280 use 0.5 instead, giving 31104000 for 1920x1080 at 30 fps.
     */
    private int calcBitRate() {
        if(mEncodingVideoWidth > 1280)
            BPP = 0.500f;  // high definition camera

        final int bitrate = (int)(BPP * mFPS * mEncodingVideoWidth * mEncodingVideoHeight);
        Log.i(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
        return bitrate;
    }

    @Override
    int start(boolean withMv, IEvent callback, String outPath) {
        String time = String.valueOf(System.currentTimeMillis());
        // The file name is outPath followed by "part", the current millisecond count and ".mp4".
        // outPath is used exactly as given, so it needs its own trailing separator to put the file
        // inside a folder.
        String path = outPath + "part" + time + ".mp4";
        mRecorderCallback = callback;
        mMediaFileName = path;
        // Each part gets a fresh sink, which FinishedEvent closes later.
        mMediaSink = new MediaMp4Sink();
        mMediaSink.open(path, true, true);
        mMediaSink.addVideoSource(mEncodingVideoWidth, mEncodingVideoHeight, 20, 0);
        mMediaSink.addAudioSource(mSampleRate, mChannel, 4096);

        //start MediaVideoTrack
        mVideoTrack.setVideoCallBack(mRecorderCallback);
        mVideoTrack.setSpeed(mSpeed);
        // This video bitrate is the value calcBitRate stored during onSetParam.
        mVideoTrack.setBitrate(mVideoBitrate);
        mVideoTrack.start(path, mEncodingVideoWidth, mEncodingVideoHeight,
                mIsFirstPartOfMP4s, mMediaSink);

        //start MediaAudioTrack
        mAudioTrack.setSpeed(mSpeed);
        mAudioTrack.setBitrate(mBitrate);
        // With an MV, the audio track reads mMvPath between the stored start and end positions;
        // otherwise it is started from the sample rate, channel count and a fixed 16.
        if (withMv) {
            mAudioTrack.start(mMvPath, mAudioStartPosition, mAudioEndPosition, mMediaSink);
        } else {
            mAudioTrack.start(mSampleRate, mChannel,
                    16, mMediaSink);
        }

        //发送录制开始事件
        if (mRecorderCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("event", BlackEvent.EVENT_RECORDER_START);
            bundle.putString("info", mMediaFileName);
            mRecorderCallback.onEvent(bundle);
        }
        // Clearing both finished flags arms FinishedEvent for this part.
        mAudioFinished = false;
        mVideoFinished = false;
        mIsRecording = true;
        return 0;
    }

    @Override
    void stop() {
        // Stop only tells the tracks to stop; the sink is closed later by FinishedEvent, once both
        // tracks have reported.
        mIsRecording = false;
        if (mVideoTrack != null) {
            mVideoTrack.stop();
        }
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }
    }

    @Override
    void control(int code, Bundle params) {
        // Codes 0 and 1 handle camera switch and flash, 100 to 107 filters, stickers and gestures,
        // and 200 to 209 recording settings and state. Codes 203, 208 and any other unlisted code
        // fall to default and are ignored.
        switch (code) {
            case 100:
                onSetShader(params);
                break;
            case 101:
                onAddFilter(params);
                break;
            case 102:
                onRemoveFilter();
                break;
            case 103:
                onUpdateFilter(params);
                break;
            case 104:
                onAddSticker(params);
                break;
            case 105:
                onRemoveSticker();
                break;
            case 0:
                onSwitchCamera();
                break;
            case 1:
                onSwitchFlash(params);
                break;
            case 106:
                onEnableGestureRecognize(params);
                break;
            case 107:
                onDisableGestureRecognize();
                break;
            case 209:
                onChangeAudioSource();
                break;
            case 206:
                onVideoPause();
                break;
            case 201:
                onRecordPause();
                break;
            case 202:
                onRecordResume();
                break;
            case 200:
                onSetParam(params);
                break;
            case 204:
                onSetRotation(params);
                break;
            case 207:
                onSeekAudio(params);
                break;
            case 205:
                onSetSpeed(params);
                break;
            default:
                break;
        }
    }

    /**
     * Code 0 marks audio as finished and code 1 video; other codes change nothing. Locking on this
     * one shared instance serialises reports from the two tracks. Nulling the sink means it is
     * closed once, but a repeated report after both flags are set sends the finish event again.
     */
    private class FinishedEvent implements ISimpleEvent {

        @Override
        public void onEvent(int code) {
            synchronized (this)
            {
                if (code == 0) {
                    mAudioFinished = true;
                } else if (code == 1) {
                    mVideoFinished = true;
                }
                if (mAudioFinished && mVideoFinished) {
                    //close mediasink
                    if (mMediaSink != null) {
                        mMediaSink.close();
                        mMediaSink = null;
                    }

                    //发送结束事件
                    Bundle bundle= new Bundle();
                    bundle.putInt("event", BlackEvent.EVENT_RECORDER_FINISHE);
                    bundle.putString("info", mMediaFileName);
                    if (mRecorderCallback != null) {
                        mRecorderCallback.onEvent(bundle);
                    }
                }
            }
        }
    }

    private void onSwitchCamera() {
        if (mVideoTrack != null) {
            mVideoTrack.switchCamera();
        }
    }

    private void onSetShader(Bundle params) {
        if (params != null && mVideoTrack != null) {
            int mode = params.getInt("mode");
            String shader = params.getString("template");
            // Only the superpose mode adds a shader and only the superpose removal removes one, so
            // replace mode or any other value does nothing here.
            if (mode == GPUImageUtils.FILTER_ADD_MODE_SUPERPOSE) {
                mVideoTrack.addFilter(shader, mode);
            } else if (mode == GPUImageUtils.FILTER_REMOVE_MODE_SUPERPOSE) {
                mVideoTrack.removeFilter(shader);
            }
        }
    }

    private void onAddFilter(Bundle params) {
        if (params != null && mVideoTrack != null) {
            // A missing bm or fm key yields null, which is passed on to the track unchecked.
            byte[] model_buffer = params.getByteArray("bm");
            byte[] filter_buffer = params.getByteArray("fm");
            mVideoTrack.addFilter(model_buffer, filter_buffer);
        }
    }

    private void onRemoveFilter() {
        if (mVideoTrack != null) {
            mVideoTrack.removeFilter();
        }
    }

    private void onUpdateFilter(Bundle params) {
        if (params != null) {
            // A missing ft reads as 0 and takes the by-name branch; any other value updates by the
            // integer pt code. A missing pv is 0.0 in both branches.
            int type = params.getInt("ft");
            if (type == 0) {
                String shaderName = params.getString("template");
                float paramValue = params.getFloat("pv");
                if (mVideoTrack != null) {
                    mVideoTrack.updateFilterParam(shaderName, paramValue);
                }
            } else {
                int paramType = params.getInt("pt");
                float paramValue = params.getFloat("pv");
                if (mVideoTrack != null) {
                    mVideoTrack.updateFilterParam(paramType, paramValue);
                }
            }
        }
    }

    private void onAddSticker(Bundle params) {
        if (params != null && mVideoTrack != null) {
            String path = params.getString("path");
            mVideoTrack.addSticker(path);
        }
    }

    private void onRemoveSticker() {
        if (mVideoTrack != null) {
            mVideoTrack.removeSticker();
        }
    }

    private void onEnableGestureRecognize(Bundle params) {
        if (mVideoTrack != null) {
            byte[] buffer = params.getByteArray("gm");
            String path = params.getString("path");
            mVideoTrack.initGesture(buffer, path);
        }
    }

    private void onDisableGestureRecognize() {
        if (mVideoTrack != null) {
            mVideoTrack.releaseGesture();
        }
    }

    private void onSwitchFlash(Bundle params) {
        if (mVideoTrack != null) {
            boolean state = params.getBoolean("flashState");
            mVideoTrack.switchFlash(state);
        }
    }

    /**
     * Reads every recording setting in one call. Absent keys become 0, false or null, except epos,
     * which falls back to -1.
     */
    private void onSetParam(Bundle params) {
        if (params != null) {
            mFPS = params.getInt("fps");
            mEncodingVideoWidth = params.getInt("width");
            mEncodingVideoHeight = params.getInt("height");
            //自动计算视频比特率
            mVideoBitrate = calcBitRate();
            mIsFirstPartOfMP4s = params.getBoolean("isFirstPartofMP4s");
            mSampleRate = params.getInt("samplerate");
            mChannel = params.getInt("channel");
            mEncodedSize = params.getInt("encodedSize");

            mMvPath = params.getString("mvPath");
            mAudioStartPosition = params.getInt("spos");
            mAudioEndPosition = params.getInt("epos", -1);
        }
    }

    private void onVideoPause() {
        if (mVideoTrack != null) {
            mVideoTrack.activityOnPause();
        }
    }

    /**
     * Pausing stops the video track but only pauses the audio track; code 202 calls
     * activityOnResume on the video track and leaves audio alone.
     */
    private void onRecordPause() {
        if (mVideoTrack != null) {
            mVideoTrack.stop();
        }
        if (mAudioTrack != null) {
            mAudioTrack.pause();
        }
    }
    private void onRecordResume() {
        if (mVideoTrack != null) {
            mVideoTrack.activityOnResume();
        }
    }

    private void onVideoResume() {
    }

    private void onSetRotation(Bundle params) {
        if (params != null && mVideoTrack != null) {
            int rotation = params.getInt("rotation");
            mVideoTrack.setRotation(rotation);
        }
    }

    private void onSetSpeed(Bundle params) {
        if (params != null) {
            mSpeed = params.getFloat("speed");
            // Outside a recording the new speed is only stored, and start applies it to both
            // tracks.
            if (mIsRecording) {
                if (mAudioTrack != null) {
                    mAudioTrack.setSpeed(mSpeed);
                }
                if (mVideoTrack != null) {
                    mVideoTrack.setSpeed(mSpeed);
                }
            }
        }
    }

    private void onSeekAudio(Bundle params) {
        if (params != null) {
            // A missing seekPos reads as 0, and that 0 is passed to seek.
            int seekPos = params.getInt("seekPos");
            if (mAudioTrack != null) {
                mAudioTrack.seek(seekPos);
            }
        }
    }

    /**
     * Only the audio track is stopped here; the video track keeps running.
     */
    private void onChangeAudioSource() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
        }
    }

}
