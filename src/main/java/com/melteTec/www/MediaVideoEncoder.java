/*
 * Wraps an Android MediaCodec video encoder that takes frames through an input Surface and copies
 * each encoded buffer to an AMediaSink. A caller runs init, then start, then calls read
 * repeatedly; read loops on drainOutputBuffer until a call returns something other than the retry
 * code 24, or end of stream is reached. stop, flush and release tear the codec down. Codec state
 * methods are synchronized on the instance, while the clock fields shared by getPTSUs and
 * setRecordingSpeed are guarded by the separate mLock. Results are int codes: 24 means retry and
 * 26 means end of stream.
 */
package com.melteTec.www;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class MediaVideoEncoder {
	public static final String TAG = "MediaVideoEncoder";
	
	/**
	 * Static, so once it is nonzero the codec scan is skipped for every instance in the process,
	 * and mIsSupportedCodecWithMime keeps the answer for the first mime that was checked.
	 */
	private static int mListCodecCount = 0; 
	private static boolean mIsSupportedCodecWithMime = false;
	
	private Surface         mInputSurface  = null;
	private MediaCodec      mEncoder       = null;
	private MediaFormat     mInputFormat   = null;
	private MediaFormat     mOutputFormat  = null;
	/**
	 * Both end flags start true, so read reports end of stream until start clears them.
	 */
	private boolean         mInputBufferEnd = true;
	private boolean       	mOutputBufferEnd = true;
	private MediaCodec.BufferInfo mEncoderBufferInfo = null;  				
	private AMediaSink      mSink = null;
	private MediaOptions    mMediaOptions = null;
	/**
	 * Set by sync(); while it is true, encoded buffers are dropped until one carries the key-frame
	 * flag.
	 */
	private boolean         mNeedAKeyFrame = false;
    private Lock            mLock = new ReentrantLock();
	private String          mCodecName;
	
	/**
	 * Static and shared by all instances: it holds the last positive presentation time plus one,
	 * which replaces a zero time.
	 */
	private static long     mTimeStampOffset = 0;

	/**
	 * Elapsed wall time is divided by this value, so at 2.0 a real 10 ms becomes 5 ms of output
	 * time.
	 */
	protected float         mRecordingSpeed = 1.0f;
	private long            mLastSystemTime = 0;
	protected long	        mBaseTime; 
	private boolean         mNeedBaseTime; 
	protected long 	        mFirstFrameTimestamp;
	protected long 	        mLastFrameTimestamp;

	
	MediaVideoEncoder(){
		mMediaOptions = new MediaOptions();
		mMediaOptions.setMediaType(1);
		mCodecName = "";
		mNeedBaseTime = true;
		mBaseTime = 0;
	}
	
	int getHeight() {
		return mInputFormat != null ? mInputFormat.getInteger(MediaFormat.KEY_HEIGHT) : 0;
	}
	
	int getWidth() {
		return mInputFormat != null ? mInputFormat.getInteger(MediaFormat.KEY_WIDTH) : 0;
	}
	
	boolean reachedEOS() {
		return mOutputBufferEnd;
	}

	void setSink(AMediaSink p) {
		mSink = p;
	}
	
	void setBaseInfo(boolean needBaseTime) {
		mNeedBaseTime = needBaseTime;
	}
	
	//call after encoder.configure
	String getName() {
		return mCodecName;
	}
	
	Surface getInputSurface() {
		return mInputSurface;
	}
	
	void sync() {
		mNeedAKeyFrame = true;
	}
	
	void read(MediaOptions opt){
		if(mOutputBufferEnd) {
			opt.setEndOfStream(true);
			return;
		}
		
		// 24: retry, no output available yet
		int status = 24;
		while (!mOutputBufferEnd && status == 24) {
			status = drainOutputBuffer();
		}
		
		if(mOutputBufferEnd) {
			opt.setEndOfStream(true);
		} else {
			opt.setTimeStamp(mMediaOptions.getTimeStamp());
		}
	}
	
	@SuppressLint("NewApi")
	synchronized int init(MediaFormat format, AMediaSink ms) {
		int status = 1;
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			status = 20;
	    	return status;
	    }

	    mSink = ms;
		mInputFormat = format;
		String mime = mInputFormat.getString(MediaFormat.KEY_MIME);
		if (mime != null) {
			listCodecsWithMime(mime);
		} else {
			return status;
		}
		
		if(!mIsSupportedCodecWithMime){
			status = 22;
			return status;
		}

	   	try{
	   		mEncoder = MediaCodec.createEncoderByType(mime);
			mEncoder.configure(mInputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		    // The input surface must be made after configure and before start. It and the codec
		    // name are only set when the API level is above 18.
		    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
		    	mInputSurface = mEncoder.createInputSurface();
		    	mCodecName = mEncoder.getName();
		    }
	   	} catch (Exception e){
	   		Log.e(TAG, "MediaVideoEncoder||init|an exception occured");
	   		status = 23;
	   		return status;
	   	}
	   	
		mEncoderBufferInfo = new MediaCodec.BufferInfo();
		status = 0;
		return status;
	}
	
	/**
	 * After release, start returns 25 until init runs again.
	 */
	synchronized int release() {
		int status = 0;
	    if (mEncoder != null) {
			mEncoder.release();
			mEncoder = null;    	
	    }	    
	    
	    return status;
	}
	
	synchronized int start() {
		int status = 0;
	    if (mEncoder == null) {
			status = 25;			
		} else {
			// Clearing the end flags lets read and drainOutputBuffer work again.
			mInputBufferEnd = false;
			mOutputBufferEnd = false;	    	
			try{
				mEncoder.start();
			} catch (Exception e){
			   	Log.e(TAG, "MediaVideoEncoder||start|an exception occured");				
		   		status = 23;
			}
		}

	    return status;
	}	
	
	synchronized int stop() {
		int status = 0;
	    if (mEncoder != null) {
	    	// Setting both flags first makes any later read report end of stream at once.
	    	mInputBufferEnd = true;
	    	mOutputBufferEnd = true;
	    	mEncoder.stop();
	    }

	    return status;
	}	
	
	synchronized void flush() {
	    if (mEncoder != null) {
			mEncoder.flush();
	    }	    
	}
	
	synchronized void setNoMoredata() {
		// After this, the next dequeue timeout marks output as ended instead of asking for a
		// retry.
		mInputBufferEnd = true;
	}

	synchronized void setBitrate(int bitrate) {
        Bundle params = new Bundle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
        	// The new bitrate is applied only while the encoder is running, meaning both end flags
        	// are false.
        	if(mEncoder != null && mInputBufferEnd == false && mOutputBufferEnd == false) {
	        	mEncoder.setParameters(params);
	    		Log.d(TAG, "MediaVideoEncoder||setBitrate|bitrate = " + bitrate);
	        }
        } else {
    		Log.e(TAG, "MediaVideoEncoder||setBitrate|error, the android sdk doesn't support function MediaCodec.setParameters");
        }
	}
	
	/**
	 * Scans every encoder for a supported type that matches the mime, ignoring case. The flag is
	 * only ever set to true.
	 */
	private void listCodecsWithMime(String mime) {
		if(mListCodecCount == 0) {
			int num_codecs = MediaCodecList.getCodecCount();
			int ii;
			for (ii = 0; ii < num_codecs; ii++) {
				MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(ii);
				if(codecInfo != null) {
					if(codecInfo.isEncoder()) {
						String[] types = codecInfo != null ? codecInfo.getSupportedTypes() : null;
						if(types != null) {
							int jj;
							for(jj = 0; jj < types.length; jj++) {
								if(types[jj].equalsIgnoreCase(mime)) {
									Log.d(TAG, "MediaVideoEncoder||listCodecsWithMime|found suppported codec name = " + codecInfo.getName());
									mIsSupportedCodecWithMime = true;
								}
							}
						}
					}
				}
			}
			mListCodecCount ++;
		}
	}
	
	/**
	 * A positive time is returned as is and remembered plus one, so after 5000 a later zero
	 * becomes 5001. Negative times pass through unchanged.
	 */
	private long syncTimestamp(long ts) {
		if(ts > 0) {
			mTimeStampOffset = ts + 1;
		}

		//make sure the presentationTimeUs is valid.
		if(ts == 0) 	{
			return mTimeStampOffset;
		}
		return ts;
	}
	
	/**
	 * Returns a scaled clock in microseconds. On the first call with a base needed, base and last
	 * time both become now, so the result starts at the real clock. For example, with base
	 * 1,000,000 and now 1,040,000 at speed 2, the result is 20,000 + 1,000,000 = 1,020,000.
	 */
	private long getPTSUs() {
		long result = System.nanoTime() / 1000L;
		mLock.lock();
		
		if (mNeedBaseTime && mBaseTime == 0) {
            mBaseTime = result;
            mLastSystemTime = result;
        }
        // Stores the raw, unscaled clock of the first call, against which output timestamps are
        // measured.
        if (mFirstFrameTimestamp == 0) {
        	mFirstFrameTimestamp = result;
        }
		result = (long) ((result - mLastSystemTime) / mRecordingSpeed) + mBaseTime;

        mLastFrameTimestamp = result;
        
		mLock.unlock();
		return result;
	}

	public void setRecordingSpeed(float speed) {
		// Rebases the clock so output time continues from the last emitted timestamp at the new
		// rate instead of jumping.
		mLock.lock();
		mRecordingSpeed = speed;
        mLastSystemTime = System.nanoTime() / 1000L;
        mBaseTime = mLastFrameTimestamp;
		mLock.unlock();
	}
	
	/**
	 * Waits up to 3000 µs for a buffer. It returns 24 when none is ready and input is still open,
	 * 26 at end of stream, and 0 otherwise, including for buffer and format change events.
	 */
	private synchronized int drainOutputBuffer(){
		int status = 0;
		
		if(mOutputBufferEnd || mEncoder == null) {
		   	Log.e(TAG, "MediaVideoEncoder||drainOutputBuffer|mOutputBufferEnd = true");
			return status;
		}
		
		//get output buffer
	    ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
	    int encoderStatus = mEncoder.dequeueOutputBuffer(mEncoderBufferInfo, 3000);
	    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
	    	if(mInputBufferEnd) {
	    		mOutputBufferEnd = true;
			   	Log.e(TAG, "MediaVideoEncoder||drainOutputBuffer|mInputBufferEnd = true");
	    		status = 26;
	    	}else {
	    		status = 24;
	    	}
	    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
	    	// The refreshed array is only used within this call, which then returns 0, so read
	    	// stops for this round.
	    	encoderOutputBuffers = mEncoder.getOutputBuffers();
	    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
	        MediaFormat newFormat = mEncoder.getOutputFormat();
	        mOutputFormat = newFormat;
	    } else {
	    	ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
	        if (encodedData == null) {
	            throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
	                    " was null");
	        }
	        
	        //set flag
	        mMediaOptions.setFlag(mEncoderBufferInfo.flags);

	        if (mEncoderBufferInfo.size != 0) {
	            if(mNeedAKeyFrame) {
	            	if((mEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME)!=0) {
	                	mNeedAKeyFrame = false;
	            	}
	            }

	            //frames before the requested key frame are dropped
	            if(!mNeedAKeyFrame) {
		            // The position and limit cut the view down to the valid payload, so
		            // remaining() equals the buffer size.
		            encodedData.position(mEncoderBufferInfo.offset);
		            encodedData.limit(mEncoderBufferInfo.offset + mEncoderBufferInfo.size);

		            mEncoderBufferInfo.presentationTimeUs = syncTimestamp(mEncoderBufferInfo.presentationTimeUs);
		            if(mSink != null) {
		        		mMediaOptions.setFormat(mOutputFormat);
		        		mMediaOptions.setBufferInfo(mEncoderBufferInfo);
						// The result is in milliseconds, and this value, not presentationTimeUs,
						// is what the sink receives.
						long currentTimestamp = getPTSUs() / 1000l;
					
						byte[] byteArray = new byte[encodedData.remaining()];
					    encodedData.get(byteArray, 0, encodedData.remaining());
					    encodedData.remaining();
					
						// The timestamp is relative to the first frame: a current time of 1,020 ms
						// minus a first frame of 1,000,000 µs (1,000.0 ms) gives 20.
						mMediaOptions.setTimeStamp((long) ((currentTimestamp) - mFirstFrameTimestamp/1000.0));
            
						if(mSink != null && mSink.write(byteArray, 1, mEncoderBufferInfo.size, mEncoderBufferInfo.flags, currentTimestamp) != 0) {
				        	Log.e(TAG, "MediaVideoEncoder||drainOutputBuffer|mSink.write failed");
						}
		            }
	            }
	        }

	        // Every dequeued buffer is released, including empty ones and those dropped while
	        // waiting for a key frame.
	        mEncoder.releaseOutputBuffer(encoderStatus, false);
			if ((mEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				mOutputBufferEnd = true;
				Log.e(TAG, "MediaVideoEncoder||drainOutputBuffer|mEncoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM");
	    		status = 26;
	        }
	    }	    

	    return status;
	}

}
