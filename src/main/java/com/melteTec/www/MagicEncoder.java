/*
 * Encodes H.264 video from an input Surface and AAC audio from raw PCM using two MediaCodec
 * encoders, and multiplexes both into one MP4 file through MediaMuxer. The caller declares the
 * expected tracks with setupTracks and then calls startEncode. After that it renders into the
 * surface from getCodecSurface and calls pushVideoData, and feeds PCM through pushAudioData; a
 * null audio buffer or endOfStream true marks the end of a stream. The muxer can start only after
 * every declared track has been added from its encoder's INFO_OUTPUT_FORMAT_CHANGED. Samples that
 * arrive before that are copied into per-track FrameInfo lists and flushed in order before the
 * next direct write. When an end-of-stream buffer comes out and the other stream has also ended or
 * was never declared, release stops and frees the muxer and both encoders.
 */
package com.melteTec.www;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MagicEncoder {
	private static final String TAG = MagicEncoder.class.getSimpleName(); 
	/**
	 * H.264 Advanced Video Coding
	 */
	private static final String MIME_TYPE_VIDEO = "video/avc";    // H.264 Advanced Video
	private static final String MIME_TYPE_AUDIO = "audio/mp4a-latm";	// aac
	/**
	 * Filled in by each dequeueOutputBuffer call and then reused, which is why cached samples copy
	 * their fields into a new BufferInfo.
	 */
	private MediaCodec.BufferInfo mVideoBufferInfo, mAudioBufferInfo;
	/**
	 * 一些基本的参数设置
	 * 视频帧率
	 */
	public static final int FRAME_RATE = 20;
	/**
	 * AAC bit rate in bits per second; the video bit rate comes from calcBitRate instead.
	 */
	private static final int BIT_RATE = 128000;
	/**
	 * Used both for dequeueing input and for polling output, so each poll in a push call can block
	 * up to this long.
	 */
	private static final int TIMEOUT_USEC = 3000;	// 3[msec] 
	/**
	 * Advertised as the largest audio input chunk, 2 * 1024 * 1024 = 2,097,152 bytes; the size
	 * given to pushAudioData must fit the dequeued input buffer for put to succeed.
	 */
	private static final int MAX_INPUT_SIZE_AUDIO = 2 * 1024 * 1024;
	public MediaMuxer mMuxer;    //合成器
	/**
	 * Running totals of the encoded bytes handed to the muxer, cached samples included; they are
	 * only accumulated here.
	 */
	private long mVideoDataSize = 0;
	private long mAudioDataSize = 0;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * Number of video samples emitted so far; it drives the synthetic video timestamps, and
	 * stopEncode resets it.
	 */
	private int mFrameCount = 0;
	private int mSampleRate = 0;
	private int mChannelCount = 0;
	/**
	 * Total PCM bytes queued to the audio encoder; the audio timestamps are derived from it.
	 */
	private long mByteCount = 0;
	private boolean mHasVideoTrack = false;
	private boolean mHasAudioTrack = false;
	private boolean mEndOfAudioStream = false;
	private boolean mEndOfVideoStream = false;
	/**
	 * Track indexes are -1 until the matching format change calls addTrack; startEncode resets
	 * them.
	 */
	public int mVideoTrackIndex;
	public int mAudioTrackIndex;
	/**
	 * Set once the muxer has started, so the start happens once even though both format-change
	 * handlers test for it.
	 */
	public boolean mMuxerStarted;
	MediaCodec mVideoEncoder = null; //编码器
	MediaCodec mAudioEncoder = null; //音频编码器
	Surface mEncodedsurface;		//一个 Surface 作为  encoder 的 input
	/**
	 * accepted color formats
	 */
	protected static int[] recognizedFormats = {
        	// 这只是一个从MediaCodecInfo.CodecCapabilities中获取的一个图片格式
    		MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
        };
	
	/**
	 * First-in, first-out queues of encoded samples kept while the muxer waits for the other
	 * track's format.
	 */
	private List<FrameInfo> mVideoFrameInfos = new ArrayList<FrameInfo>();
	private List<FrameInfo> mAudioFrameInfos = new ArrayList<FrameInfo>();
	/**
	 * Holds a detached copy of one encoded sample, because the codec's output buffer and the
	 * shared BufferInfo are reused once the buffer is released. The constructor copies the bytes
	 * between the source's position and limit into a new heap buffer, which moves the source
	 * position to its limit, and it copies all four BufferInfo fields.
	 */
	private class FrameInfo{
		public ByteBuffer buffer;
		public MediaCodec.BufferInfo info;
		public FrameInfo(ByteBuffer b,MediaCodec.BufferInfo i){
			buffer = ByteBuffer.allocate(b.remaining());
			buffer.put(b);
			info = new MediaCodec.BufferInfo();
			info.set(i.offset,i.size,i.presentationTimeUs,i.flags);
		}
	}
	public MagicEncoder(){
	}
	
	/**
	 * Must be called before encoding starts: the flags decide whether the muxer waits for each
	 * track and whether samples are cached. Both default to false.
	 */
	public void setupTracks(boolean hasVideoTrack, boolean hasAudioTrack){
		mHasVideoTrack = hasVideoTrack;
		mHasAudioTrack = hasAudioTrack;
	}
	
	/**
	 * Returns early, with nothing created, when no H.264 encoder lists a recognized color format.
	 * Otherwise the video encoder is started before the audio encoder and the muxer are created.
	 */
	public void startEncode(String outFileName, int width, int height, int samplerate, int channel) throws IOException{
		mWidth = width;
		mHeight = height;
		mSampleRate = samplerate;
		mChannelCount = channel;
		mVideoBufferInfo = new MediaCodec.BufferInfo();
		mAudioBufferInfo = new MediaCodec.BufferInfo();
		
		MediaCodecInfo videoCodecInfo = selectVideoCodec(MIME_TYPE_VIDEO);
		if (videoCodecInfo == null) {
            Log.e(TAG, "MagicEncoder||startEncode|" + "Unable to find an appropriate codec for " + MIME_TYPE_VIDEO);
            return;
        }
        Log.i(TAG, "MagicEncoder||startEncode|" + "selected codec: " + videoCodecInfo.getName());
    
		MediaFormat videoFormat = MediaFormat.createVideoFormat(MIME_TYPE_VIDEO, mWidth, mHeight);
		// 实例化一个format用来设置媒体信息
		videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);	// 颜色空间从 MediaCodecInfo 中获取
		// calcBitRate reads mWidth and mHeight, so they have to be assigned before this call, as
		// they are at the top of the method.
		int calcBitRate = calcBitRate();
		videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, calcBitRate);//视频的比特率

		videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);//设置帧率
		// The interval is in seconds, so at FRAME_RATE 20 a key frame is requested about every 160
		// frames.
		videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 8);//设置关键帧间隔
		try {
			mVideoEncoder = MediaCodec.createEncoderByType(MIME_TYPE_VIDEO);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// configure has to come before createInputSurface, which has to come before start. Below
		// API 18 no surface is created, and getCodecSurface then returns null.
		mVideoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		/**
		 *  provide a Surface as input
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			mEncodedsurface = mVideoEncoder.createInputSurface();
		// Start the encoders
		mVideoEncoder.start();
		
		/**
		 *  init encoder audio
		 */
		MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE_AUDIO, samplerate, channel);
		audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO);
		audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
		audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channel);
		audioFormat.setLong(MediaFormat.KEY_MAX_INPUT_SIZE, MAX_INPUT_SIZE_AUDIO);
		try {
			mAudioEncoder = MediaCodec.createEncoderByType(MIME_TYPE_AUDIO);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		mAudioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mAudioEncoder.start();
		/**
		 * create a media muxer obj
		 */	
		try {
			// Below API 18 mMuxer stays null, and encodeAudioFrame then returns -100 without
			// encoding.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				mMuxer = new MediaMuxer(outFileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException ioe) {
			throw new RuntimeException("MagicEncoder||startEncode|MediaMuxer creation failed", ioe);
		}
		// Resetting to -1 makes waitAudioTrack and waitVideoTrack report waiting, and lets each
		// format-change handler add its track exactly once.
		mVideoTrackIndex = -1;
		mAudioTrackIndex = -1;
		mMuxerStarted = false;
		
		Log.d(TAG, "MagicEncoder||startEncode|params: width = " + width + 
				" height = " + height +
				" sampleRate = " + samplerate +
				" channel = " + channel);
	}
	
	/**
	 * Only resets the byte and frame counters, so later audio and video timestamps start again
	 * from zero; the codecs and the muxer are stopped only by release.
	 */
	public void stopEncode(){
		mByteCount = 0;
		mFrameCount = 0;
	}
	/**
	 * get the encoder input Surface
	 * @return
	 */
	public Object getCodecSurface() {
		// Returned as Object, so the caller has to cast it to Surface; it is null before
		// startEncode and below API 18.
		return mEncodedsurface;
	}
	
	/**
	 * 向编码器输入音频数据即音频编码
	 * @param buf 保存着音频数据的byte[]
	 * @param size byte[]的大小
	 */
	public void pushAudioData(final byte[] buf, final int size, long timeStamp) {
		// A null buf queues end of stream instead of data; the status code from encodeAudioFrame
		// is dropped.
		encodeAudioFrame(buf, size, timeStamp);
	}
	/**
	 * 向编码器输入Video数据即Video编码
	 * @param
	 */
	public void pushVideoData(boolean endOfStream) {
		// With endOfStream true the encoder's input surface is closed, and the call keeps draining
		// until the end-of-stream buffer comes out.
		encodeVideoFrame(endOfStream);
	}
	/**
	 * 关闭并释放编码器
	 */
	private void release() {
		// The muxer is stopped first, which finishes the MP4 file, and then each encoder is
		// stopped and released. One try covers all three steps, so an exception in one step skips
		// the steps after it and is only logged.
		try {
			if (mMuxer != null) {
				mMuxer.stop();
				mMuxer.release();
				mMuxer = null;
			}

			if (mVideoEncoder != null) {
				mVideoEncoder.stop();
				mVideoEncoder.release();
				mVideoEncoder = null;
			}

			if (mAudioEncoder != null) {
				mAudioEncoder.stop();
				mAudioEncoder.release();
				mAudioEncoder = null;
			}
		} catch (Exception e) {
			Log.d(TAG, "MagicEncoder||release|Exception = " + e);
		}
	}
	/**
	 * whether the muxer still waits for the audio track
	 */
	private boolean waitAudioTrack() {
		// False when no audio track was declared, so video samples then go straight to the muxer.
		return mHasAudioTrack && (mAudioTrackIndex == -1);
	}
	/**
	 * whether the muxer still waits for the video track
	 */
	private boolean waitVideoTrack() {
		return mHasVideoTrack && (mVideoTrackIndex == -1);
	}
	/**
	 * cache a frame until the muxer is ready
	 */
	private void cachingVideoFrame(ByteBuffer buf,MediaCodec.BufferInfo info){
		FrameInfo frameinfo = new FrameInfo(buf,info);
		mVideoFrameInfos.add(frameinfo);
	}
	private void cachingAudioFrame(ByteBuffer buf,MediaCodec.BufferInfo info){
		FrameInfo frameinfo = new FrameInfo(buf,info);
		mAudioFrameInfos.add(frameinfo);
	}
	/**
	 * write cached data to muxer
	 */
	private void flushCachedVideoFrames() {
		// Removes samples from the head so they reach the muxer in the order they were cached.
		// Callers run this before writing a new sample so each track's timestamps stay in order.
		while (!mVideoFrameInfos.isEmpty()){
			FrameInfo frameinfo = mVideoFrameInfos.remove(0);
			ByteBuffer buf = frameinfo.buffer;
			MediaCodec.BufferInfo info = frameinfo.info;
			mVideoDataSize += info.size;
			mMuxer.writeSampleData(mVideoTrackIndex, buf, info);
		}
	}
	private void flushCachedAudioFrames() {
		while (!mAudioFrameInfos.isEmpty()){
			FrameInfo frameinfo = mAudioFrameInfos.remove(0);
			MediaCodec.BufferInfo info = frameinfo.info;
			ByteBuffer buf = frameinfo.buffer;
			mAudioDataSize += info.size;			
			mMuxer.writeSampleData(mAudioTrackIndex, buf, info);
		}
	}
	private static long computePresentationTimeNsec(int frameIndex) {
		final long ONE_BILLION = 1000000000;
		return frameIndex * ONE_BILLION / 30;
	}
	/***
	 * 音频编码
	 * @param buf
	 * @param size
	 * @param presentationTimeUs
	 */
	private int encodeAudioFrame(final byte[] buf, final int size, final long presentationTimeUs) {
		// 检查编码器是否可用
		if (mMuxer == null || mAudioEncoder == null) return -100; 
		// Returns -100 when startEncode has not created the muxer and encoder, and 0 otherwise.
		// Any exception inside, including the RuntimeExceptions thrown below, is caught and
		// discarded.
		try {
			ByteBuffer[] inputBuffers = mAudioEncoder.getInputBuffers();
			// If no input buffer frees up within the timeout, the chunk is not queued and
			// mByteCount does not grow, but the output is still drained below.
			final int inputBufIndex = mAudioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
			// The timestamp uses the byte total including this chunk and assumes 2 bytes per
			// sample. With 2 channels at 44100 Hz, a first 4096-byte chunk gives 4096/2/2 = 1024
			// frames, and 1024*1000000/44100 = 23219 us.
			if (inputBufIndex >= 0) {
				final ByteBuffer inputBuf = inputBuffers[inputBufIndex];
				inputBuf.clear();
				// 累计已输入的音频字节数
				mByteCount += size;
				// 将传入的size大小的音频帧数据添加到编码器
				if (buf != null) {
					// 时间戳由累计的字节数计算得出
					final long presentationTimeUs2 = (mByteCount) / 2 / mChannelCount  * 1000*1000 / mSampleRate ;
					// 将读取到pcm数据写入到编码器
					inputBuf.put(buf, 0, size);
					// After put the position sits at size; resetting position to 0 and limit to
					// size makes position() and remaining() below give offset 0 and length size.
					inputBuf.position(0);
					inputBuf.limit(size);
					// 将录制到的帧放到编码器的输入队列中
					mAudioEncoder.queueInputBuffer(inputBufIndex, inputBuf.position(), inputBuf.remaining(), presentationTimeUs2, 0);
				} else {
					// 输入结束标志
					mAudioEncoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
				}
			}
			ByteBuffer[] outputBuffers = mAudioEncoder.getOutputBuffers();
			// Drains all output that is ready. After a data chunk, INFO_TRY_AGAIN_LATER ends the
			// loop; after end of stream (buf null) it does not, so polling continues until the
			// end-of-stream buffer arrives.
			while (true) {
				int encoderStatus = mAudioEncoder.dequeueOutputBuffer(mAudioBufferInfo, TIMEOUT_USEC);
				//是否读取完成
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					if (buf == null) {
						Log.e(TAG, "MagicEncoder||encodeAudioFrame|the input data is null, INFO_TRY_AGAIN_LATER");
					}else{
						break;
					}
					
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					// not expected for an encoder
					outputBuffers = mAudioEncoder.getOutputBuffers();
				} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The audio track can be added only once; a second format change throws, and
					// the catch at the end of the method swallows it.
					if (mAudioTrackIndex != -1) {
						throw new RuntimeException("Audio format changed twice");
					}
					final MediaFormat newFormat = mAudioEncoder.getOutputFormat();
					mAudioTrackIndex = mMuxer.addTrack(newFormat);
					Log.d(TAG, "MagicEncoder||encodeAudioFrame|output format = " + newFormat +
							" audio track id = " + mAudioTrackIndex);
					// The muxer starts only when every declared track has an index. While a
					// declared video track is still missing, audio samples are cached through
					// waitVideoTrack instead.
					if (((!mHasVideoTrack || (mVideoTrackIndex != -1)) 
							&& (mAudioTrackIndex != -1))
						&& (!mMuxerStarted)) {
						mMuxer.start(); // we are now ready to write samples
						mMuxerStarted = true;
					}
				} else if (encoderStatus < 0) {
					// unexpected result
					Log.e(TAG, "MagicEncoder||encodeVideoFrame|unexpected result from encoder.dequeueOutputBuffer:" + encoderStatus);
				} else {
					//编码完成
					final ByteBuffer encoderOutputBuffer  = outputBuffers[encoderStatus];
					if (encoderOutputBuffer == null) {
						throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
					} else {
						// The end-of-stream buffer's payload is not written. Leftover cached audio
						// is flushed, and release runs if video has also ended or was never
						// declared.
						if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							// end of stream
							mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
							mEndOfAudioStream = true;
							flushCachedAudioFrames();
                            if (mEndOfAudioStream && (mEndOfVideoStream || !mHasVideoTrack)){
                            	release();
                            }
							Log.d(TAG, "MagicEncoder||encodeAudioFrame|writeSampleData BUFFER_FLAG_END_OF_STREAM");
							break;
						}

						// Codec configuration data is not written as a sample; zeroing size skips
						// the write. The muxer gets that data from the format passed to addTrack.
						if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
							mAudioBufferInfo.size = 0;
						}
						if (mAudioBufferInfo.size != 0) {
							// Adjust the ByteBuffer values to match BufferInfo
							encoderOutputBuffer.position(mAudioBufferInfo.offset);
							encoderOutputBuffer.limit(mAudioBufferInfo.offset + mAudioBufferInfo.size);
							if (waitVideoTrack()){
								cachingAudioFrame(encoderOutputBuffer,mAudioBufferInfo);
								// Released here because continue skips the release at the end of
								// this branch.
								mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
								if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
									Log.d(TAG, "MagicEncoder||encodeAudioFrame|flushCachedAudioFrames BUFFER_FLAG_END_OF_STREAM");
                                    release();
									break;
								}
								continue;
							}
							// Earlier cached samples go out first so the muxer receives audio in
							// timestamp order.
							flushCachedAudioFrames();
							mAudioDataSize += mAudioBufferInfo.size;
							mMuxer.writeSampleData(mAudioTrackIndex, encoderOutputBuffer, mAudioBufferInfo);
						}
						mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
					}
				}
			}
		} catch (final Exception e) {
		}				
		return 0;
	}
	/**
	 * Video 编码
	 * @param endOfStream
	 */
	private int encodeVideoFrame(boolean endOfStream) {
		// Returns -1 when no sample came out and 0 when at least one sample was written or cached
		// before the encoder ran dry. It returns 0 when the end-of-stream buffer is only cached,
		// and 300 after the end-of-stream buffer is handled.
		if(endOfStream) {
			// Pending output is drained by the loop below after end-of-stream is signalled.
			Log.e(TAG, "MagicEncoder||encodeVideoFrame|signalEndOfInputStream");
			mVideoEncoder.signalEndOfInputStream();
		}
        ByteBuffer[] encoderOutputBuffers = mVideoEncoder.getOutputBuffers();
        // -1 until at least one frame has been taken from the encoder
        int result = -1;
        while(true) {
            int encoderStatus = mVideoEncoder.dequeueOutputBuffer(mVideoBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
            	// With endOfStream true the method does not return here, so it keeps polling until
            	// the end-of-stream buffer appears.
            	if (!endOfStream) return result; 
            } 
            else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mVideoEncoder.getOutputBuffers();
            	Log.e(TAG, "MagicEncoder||encodeVideoFrame|endOfStream = " + endOfStream);
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once
                    if (mVideoTrackIndex != -1) {
                        throw new RuntimeException("MagicEncoder||encodeVideoFrame|format changed twice");
                    }
                    MediaFormat newFormat = mVideoEncoder.getOutputFormat();
                    Log.d(TAG, "MagicEncoder||encodeVideoFrame|mMuxer.addTrack newFormat = " + newFormat);
                    // Must happen before the muxer starts; the check below starts it once the
                    // audio track is also present or was never declared.
                    mVideoTrackIndex = mMuxer.addTrack(newFormat);
                    Log.d(TAG, "MagicEncoder||encodeVideoFrame|output format = " + newFormat +
							" video track id = " + mVideoTrackIndex);
					if (((!mHasAudioTrack || (mAudioTrackIndex != -1)) 
							&& (mVideoTrackIndex != -1))
						&&(!mMuxerStarted)) {
						mMuxer.start(); // we are now ready to write samples
						mMuxerStarted = true;
					}
            } else if (encoderStatus < 0) {
                // let's ignore it
            	Log.e(TAG, "MagicEncoder||encodeVideoFrame|unexpected result from encoder.dequeueOutputBuffer:" + encoderStatus);
            } else {
                ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                if (encoderOutputBuffer == null) {
                    throw new RuntimeException("MagicEncoder||encodeVideoFrame|encoderOutputBuffer " + encoderStatus + " was null");
                }

                // This buffer holds codec configuration data, which reaches the muxer through the
                // output format, so zeroing size keeps it out of the sample stream.
                if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.d(TAG, "MagicEncoder||encodeVideoFrame|ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mVideoBufferInfo.size = 0;
                }
                if (mVideoBufferInfo.size != 0) {
                    // adjust the ByteBuffer values to match BufferInfo
                    encoderOutputBuffer.position(mVideoBufferInfo.offset);
                    encoderOutputBuffer.limit(mVideoBufferInfo.offset + mVideoBufferInfo.size);
                    // Timestamps come from the frame counter rather than the encoder: 1000000/20 =
                    // 50000 us per frame, so the fourth sample (mFrameCount 3) gets 150000 us.
                    mVideoBufferInfo.presentationTimeUs = mFrameCount * (1000000/FRAME_RATE);
                    mFrameCount++;
					if (waitAudioTrack()){
						// The copy is taken before the release, because the codec may reuse the
						// output buffer afterwards.
						cachingVideoFrame(encoderOutputBuffer,mVideoBufferInfo);
						mVideoEncoder.releaseOutputBuffer(encoderStatus, false);
						if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							Log.e(TAG, "MagicEncoder||encodeVideoFrame|BUFFER_FLAG_END_OF_STREAM");
							mEndOfVideoStream = true;
							if (mEndOfAudioStream && mEndOfVideoStream){
								release();
							}
							return 0;
						}
						result = 0;
						continue;	// dequeueOutputBuffer
					}
                    // Cached samples are written before this one so video timestamps reach the
                    // muxer in ascending order.
                    flushCachedVideoFrames();
                    mVideoDataSize += mVideoBufferInfo.size;

                    // write into file or mux
                    mMuxer.writeSampleData(mVideoTrackIndex, encoderOutputBuffer, mVideoBufferInfo);
                    result = 0;
                }
                
                // The muxer has already consumed the buffer, so it can go back to the codec.
                // Buffers of size zero are released here too without being written.
                mVideoEncoder.releaseOutputBuffer(encoderStatus, false);
                {
                    // mVideoBufferInfo is this object's own instance, so its flags are still valid
                    // after the codec buffer has been released.
                    if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    	mEndOfVideoStream = true;
                        if ((mEndOfAudioStream || !mHasAudioTrack) && mEndOfVideoStream){
                        	Log.d(TAG, "MagicEncoder||encodeVideoFrame|writeSampleData release");
                        	release();
                        }
                        Log.d(TAG, "MagicEncoder||encodeVideoFrame|writeSampleData BUFFER_FLAG_END_OF_STREAM");
                        return 300;
                    }
                }
            }
        }
    }
	/**
	 * 获取编码用的比特率
	 * @return
	 */
	private int calcBitRate() {
		// Uses 6 bits per pixel as the bit rate; for example, 1280x720 gives 5,529,600 bps, which
		// is logged as 5529600/1024/1024, about 5.27.
		final int bitrate = (int)(6.0 * mWidth * mHeight);
		Log.d(TAG, String.format("MagicEncoder||bitrate=%.2f[Mbps]", (float)bitrate / 1024 / 1024));
		return bitrate;
	}
	/**
     * select the first codec that match a specific MIME type
     * @param mimeType
     * @return null if no codec matched
     */
    @SuppressWarnings("deprecation")
	protected static final MediaCodecInfo selectVideoCodec(final String mimeType) {
		// Walks the codec list in order and returns the first encoder that supports the MIME type
		// (ignoring case) and lists a recognized color format. Decoders and non-matching codecs
		// are skipped.
		Log.v(TAG,"selectVideoCodec:");
		//get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
		// take the first encoder with a usable color format
		for (int i = 0; i < numCodecs; i++) {
        	final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
        	if (!codecInfo.isEncoder()) {	// skip decoder
        		continue;
			}
			final String[] types = codecInfo.getSupportedTypes();	// get supported MIME type
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					Log.i(TAG, "codec:" + codecInfo.getName() + ",MIME=" + types[j]);
					final int format = selectColorFormat(codecInfo, mimeType);
					if (format > 0) {
						return codecInfo;
					}
				}
            }
		}
		return null;
	}
    /**
     * select color format available on specific codec and we can use.
     * @return 0 if no colorFormat is matched
     */
    protected static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
    	Log.i(TAG,"selectColorFormat: ");
        int result = 0;
        int colorFormat;
        final MediaCodecInfo.CodecCapabilities caps;
        try {
	        // The priority is restored in finally even if the lookup throws, but always to
	        // NORM_PRIORITY rather than to the thread's earlier priority.
	        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        	caps = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
           Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
    	// The first color format the codec lists that also appears in recognizedFormats wins; if
    	// none matches, result stays 0, which selectVideoCodec treats as no match.
    	for (int i = 0; i < caps.colorFormats.length; i++) {
			colorFormat = caps.colorFormats[i];
			if (isRecognizedViewoFormat(colorFormat)) {
				result = colorFormat;
				break;	// found available color format 
			}	
    	}
    	if (result == 0){
			Log.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
		}
        return result;
    }
	/**
     * whether the color format is one of recognizedFormats
     * @param colorFormat
     * @return
     */
	private static final boolean isRecognizedViewoFormat(final int colorFormat) {
		Log.i(TAG,"isRecognizedViewoFormat:colorFormat=" + colorFormat);
		// A null table counts as empty, so every format is then rejected.
		int np = recognizedFormats != null ? recognizedFormats.length : 0;
		for (int i = 0; i < np; i++) {
			if (recognizedFormats[i] == colorFormat) {
				return true;
			}
		}
		return false;
	}
	
}
