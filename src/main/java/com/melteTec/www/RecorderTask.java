/*
 * Records one segment through the native RecorderUtils. The constructor sets video and audio
 * parameters and starts writing to the target file, pushFrameData and pushAudioData feed YUV
 * frames and PCM data, and stopRecorder ends the file and reports it. The first non-null frame is
 * held so that stopRecorder can hand it to the SegmentRecordCallback as an NV21 VideoFrameBean.
 * The native recorder is started before the constructor returns, so pushes may follow construction
 * at once and stopRecorder comes last.
 */
package com.melteTec.www;

import android.graphics.ImageFormat;
import android.os.AsyncTask;
import android.util.Log;

import com.solrorel.vshowapp.recorder.RecorderUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecorderTask{
	
	private String TAG = "SoftEncode";
	private int mPreviewHeight;
	private int mPreviewWidth;
	private int mCamera;
	/**
	 * This default is always overwritten by the constructor.
	 */
	private int rotation = 90;
	private int mImageWidth;
	private int mImageHeight;
	
	private String filePath;
	/**
	 * Held by reference, not copied; stays null until the first non-null frame arrives.
	 */
	private byte[] mFirstFrameData = null;
	private boolean utilsInitFinish = false;
	private boolean haveHandleStop = false;
	RecorderUtils utils = null;

	private SegmentRecordCallback mCallback;
	
	private AtomicBoolean mIsStop = new AtomicBoolean(false);
	private AtomicBoolean mIsFinish = new AtomicBoolean(false);
	
	/**
	 * Receives segment events; stopRecorder calls only segmentFinish.
	 */
	public interface SegmentRecordCallback {
		
		void segmentSamples(List<VideoFrameBean> bfvfList);
		void segmentFinish(String path, VideoFrameBean vfb);
		void segmentProgress(int nProgress);
		void segmentError(String path, String errorMsg);
	}
	
	private class InitTask extends AsyncTask<String , String, String>
	{

		@Override
		protected String doInBackground(String... params) {
			utils.nativeMediaRecoderStart(0, filePath);
			return null;
		}
	}
	
	/**
	 * Runs on the calling thread: native init, video size with a last argument of 1, audio at
	 * 44100 and 2, then native start on toFile.
	 */
	public RecorderTask(int cameraId,int rotation, int width,int height,String toFile, SegmentRecordCallback callback) {
		mCamera = cameraId;
		this.rotation = rotation;
		mImageWidth = width;
		mImageHeight = height;
		filePath = toFile;
		mCallback = callback;
		utils = new RecorderUtils();
		utils.nativeMediaNativeIinit();
		utils.nativeSetVideoParam(width, height, 1);
		utils.nativeSetAudioParam(44100  , 2);
		utils.nativeMediaRecoderStart(0, toFile);
	}
	
	void setCameraId(int cameraId)
	{
		this.mCamera = cameraId;
	}
	
	/**
	 * rotation is read on every pushFrameData and again in stopRecorder. A change therefore
	 * affects later frames and the rotation reported with the first frame.
	 */
	void setRotation(int rotation)
	{
		this.rotation = rotation;
	}
	
	/**
	 * Null frames are dropped before reaching the native layer.
	 */
	public void pushFrameData(byte[] data,long dataTime) {
		
		if (data != null) {
			utils.nativePushYuvData(data,dataTime,rotation);
			// keep the first frame of the segment
			if (mFirstFrameData == null) {
				mFirstFrameData = data;
			}
		}
	}
	
	public void pushAudioData(byte[] data)
	{
		Log.d(TAG, "pushAudioData ");
		utils.nativePushPcmData(data, 1);
	}

	public void stopRecorder() {
		
		// The native stop runs before the callback, so the file is finished when segmentFinish
		// fires. With a null callback, only the stop happens.
		utils.nativeMediaRecoderStop();
		// notify that the segment is finished
		if (mCallback != null) {
			// The frame size given to the constructor is reported with the first frame.
			VideoFrameBean vfb = new VideoFrameBean(mFirstFrameData, mImageWidth, mImageHeight, rotation, ImageFormat.NV21);
			mCallback.segmentFinish(filePath, vfb);
			Log.e(TAG,"mCallback.segmentFinish(filePath);");
		}
	}

}
