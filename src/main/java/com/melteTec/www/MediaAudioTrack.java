/*
 * Runs a three-thread audio pipeline. ReadThread pulls 4096-byte chunks from a microphone or file
 * source into a read queue. ProcessThread passes them through SoundTouch to change speed, then
 * either plays the output on an AudioTrack (file sources) or queues it for encoding (microphone).
 * RecordThread drains the encode queue through an encoder into an AMediaSink. init() must run
 * first to start the threads; they then sleep on their Condition objects until a start() overload
 * picks a source and wakes them, and stop() or release() ends the pass. The flags mState, mbExit
 * and mPause are plain fields read by all threads, while the two queues are guarded by their own
 * lock objects.
 */
package com.melteTec.www;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

class MediaAudioTrack {

	private static final String TAG = "AudioProcesser";

	/**
	 * Values for mSourceType; for file sources ProcessThread plays the output and SoundTouch gets
	 * the reciprocal speed.
	 */
	private static final int MIC = 0;
	private static final int FILE = 1;
	/**
	 * Values for mSourceDestion.
	 */
	private static final int PLAY = 0;
	private static final int RECORD = 1;

	private Context mContext;
	private ISimpleEvent mFinishedEvent;
	private IEvent mAudioCallBack;
	private IEvent mAudioPlayerListener;
	private AMediaSink mMediaSink;
	private MediaAudioEncoder mAudioEncoder;

	private boolean mState;
	private boolean mbInit;
	private boolean mbExit;
	private boolean mbStart;
	private int mSourceType;
	private int mSourceDestion;
	private boolean mPause;
	private float mSpeed;
	/**
	 * Added to the source position in getCurrentPosition; the stop position is -1 until the music
	 * start() sets it and is passed on to seek.
	 */
	private int mMusicStartPosition;
	private int mMusicStopPosition;

	/**
	 * mReadWait, mProcessWait and mRecordWait each wake one thread for a new pass; mReadPause and
	 * mPlayPause hold threads while paused; ReadThread signals mSetSource when its read loop ends,
	 * which start() and stop() wait on.
	 */
	private Condition mReadWait = new Condition();
	private Condition mReadPause = new Condition();
	private Condition mPlayPause = new Condition();
	private Condition mSetSource = new Condition();
	private Condition mProcessWait = new Condition();
	private Condition mRecordWait = new Condition();

	private ProcessThread mProcessThread;
	private ReadThread mReadThread;
	private RecordThread mRecordThread;

	private int mSampleRate;
	private int mSampleBits;
	private int mChannel;
	private int mChannels;

	/**
	 * Filled by ProcessThread and drained in order by RecordThread.
	 */
	private ArrayList<ByteBuffer> mEncodeBuffers = new ArrayList<ByteBuffer>();
	private final Object mEncodeBufferLock = new Object();

	private MediaAudioSource mAudioSource;
	/**
	 * Filled by ReadThread and drained in order by ProcessThread.
	 */
	private ArrayList<ByteBuffer> mReadBuffers = new ArrayList<ByteBuffer>();
	private final Object mReadBufferLock = new Object();
	private boolean mChangeSpeed = false;
	private float mCommandSpeed;
	private boolean mChangeCommandSpeed = false;
	private boolean mResetSoundTouch = false;

	private int mBitrate;
	private boolean mProcessExit;
	/**
	 * Grows by 4096 for each written packet and drives the packet timestamps.
	 */
	private long mByteCount = 0;

	/**
	 * Native handle from createSoundTouch; 0 means no instance is open.
	 */
	private long mSoundTouchID = 0;
	private SoundTouch mSoundTouch = null;

	private AudioTrack mAudioTrack = null;
	private int mMinBufSize = 0;

	private class ProcessThread extends Thread {
		@Override
		public void run() {
			while (mState) {
				mProcessWait.waitX();
				if (mState == false) {
					break;
				}
				// mbExit is shared by all three threads and is cleared by start() before it wakes
				// them; stop() and start() set it to true to end the current pass.
				if (mAudioTrack == null) {
					initAudioTrack();
				}
				// A new SoundTouch instance is created on every pass and released at the end of
				// it.
				initSoundTouch(mChannels, mSampleRate);
				int free = 0;
				while (true) {

					if (mPause == true) {
						// pause
						mPlayPause.waitX();
						// Both ReadThread and ProcessThread clear mPause when woken, so either one
						// leaving the pause ends it for the other.
						mPause = false;
						if (mbExit == true) {
							// force exit
							break;
						}
					}

					// Example: setSpeed(2.0f) on a file source gives SoundTouch a speed of 0.5.
					if (mChangeSpeed == true) {
						mChangeSpeed = false;
						float speed = mSpeed;
						if (mSourceType == FILE) {
							speed = 1 / mSpeed;
						}
						onChangeSoundSpeed(speed);
					}

					if (mChangeCommandSpeed == true) {
						mChangeCommandSpeed = false;
						onChangeSoundSpeed(mCommandSpeed);
					}

					if (mResetSoundTouch == true) {
						mResetSoundTouch = false;
						mSoundTouch.reset(mSoundTouchID);
					}

					ByteBuffer out = null;
					synchronized (mReadBufferLock) {
						if (mReadBuffers.size() > 0) {
							out = mReadBuffers.remove(0);
						}
					}

					if (out != null) {
						if (mSourceType == FILE) {
							// keep a copy of the file data for the RecordThread encoder
							synchronized (mEncodeBufferLock) {
								ByteBuffer code = ByteBuffer.allocate(out.remaining());
								System.arraycopy(out.array(), 0, code.array(), 0, out.remaining());
								mEncodeBuffers.add(code);
							}
							// The copy above starts at array index 0 whatever the position, so the
							// position is reset before putSamples reads the same array.
							out.position(0);
						}
						mSoundTouch.putSamples(mSoundTouchID, out.array(), out.remaining());
					}

					// drain processed data from soundtouch; full chunks are played for file
					// sources and sent to the encoder otherwise
					while (true) {
						byte[] byteData = mSoundTouch.getSamples(mSoundTouchID);
						if (byteData == null) {
							// there are no more data in soundTouch, continue outter while loop to read new
							// data from AndioSource
							// and decode
							if (mbExit == true) {
								// The pass ends only once mbExit is set and SoundTouch has no
								// output left, so buffered audio is drained first.
								free = 1;
								break;
							}
							break;
						}

						// A chunk under 4096 bytes is logged and not written anywhere; the drain
						// loop stops and the next input is read.
						if (byteData.length >= 4096) {
							if (mSourceType == FILE) {
								mAudioTrack.write(byteData, 0, byteData.length);
							} else {
								synchronized (mEncodeBufferLock) {
									ByteBuffer code = ByteBuffer.allocate(byteData.length);
									System.arraycopy(byteData, 0, code.array(), 0, byteData.length);
									mEncodeBuffers.add(code);
								}
							}
						} else {
							Log.e(TAG, "MAT||The end of the soundtouch");
							break;
						}
					}

					if (free == 1) {
						break;
					}

				}
				releaseSoundTouch();
				releaseAudioTrack();
				// Tells RecordThread that no more data will be queued, so it can finish once the
				// encoder is empty.
				mProcessExit = true;
			}
		}
	}

	private class ReadThread extends Thread {
		@Override
		public void run() {
			while (mState) {
				mReadWait.waitX();
				if (mState == false) {
					break;
				}
				if (mAudioSource != null) {
					MediaOptions options = new MediaOptions();

					while (mbExit == false) {

						if (mPause == true) {
							// pause
							mReadPause.waitX();
							mPause = false;
						}

						if(mSourceType == FILE) {
							// For files, reading stops while more than three chunks are queued,
							// which limits read-ahead; microphone input is never held back.
							if(mReadBuffers.size() > 3) {
								MediaUtils.sleep(1);
								continue;
							}
						}
						ByteBuffer out = ByteBuffer.allocate(4096);
						mAudioSource.read(out, options);
						// When read leaves no remaining bytes, the chunk is dropped and the read
						// is retried after 1 ms.
						if (out.remaining() == 0) {
							MediaUtils.sleep(1);
							continue;
						}
						synchronized (mReadBufferLock) {
							mReadBuffers.add(out);
						}
						MediaUtils.sleep(1);
					}

					// Unblocks a start() or stop() that set mbExit and is waiting for this loop to
					// end.
					mSetSource.notifyX();
					Log.e(TAG, "ReadThread||ProcessThread|the thread safely exit");
				}
			}
		}
	}

	private class RecordThread extends Thread {
		@Override
		public void run() {
			while (mState) {
				mRecordWait.waitX();
				if (mState == false) {
					break;
				}

				// A fresh encoder is built each pass with the current sample rate, channel count
				// and bitrate.
				mAudioEncoder = new MediaAudioEncoder();
				mAudioEncoder.init(mSampleRate, mChannels, mBitrate);
				byte[] decodeSpecInfo = mAudioEncoder.getConfig();
				// The encoder config is written first, with type 2 and timestamp 0, before any
				// packet.
				if (decodeSpecInfo != null && mMediaSink != null) {
					mMediaSink.write(decodeSpecInfo, 0, decodeSpecInfo.length, 2,
							0);
				}

				int free = 0;
				while (true) {
					ByteBuffer data = null;
					synchronized (mEncodeBufferLock) {
						if (mEncodeBuffers.size() > 0) {
							data = mEncodeBuffers.remove(0);
						}
					}

					if (data != null) {
						mAudioEncoder.putData(data.array());
					}

					// get data storaged in encoder
					byte[] packet = mAudioEncoder.getData();
					if (packet == null) {
						// The pass ends after more than 10 empty polls seen while mProcessExit is
						// true; the counter is not reset when a packet arrives.
						if (mProcessExit == true) {
							free++;
							if (free > 10) {
								break;
							}
						}
						MediaUtils.sleep(1);
						continue;
					}

					if (mMediaSink != null) {

						mByteCount += 4096;

						// Bytes divided by 2 bytes per sample and by the channel count give
						// frames, then milliseconds. Example: 10 packets, stereo, 44100 Hz: 40960
						// / 2 / 2 = 10240 frames, times 1000 / 44100 = 232.
						long timestamp = mByteCount / 2 / mChannels * 1000 / mSampleRate;
						mMediaSink.write(packet, 0, packet.length, 0, timestamp);
					}
					MediaUtils.sleep(1);
				}

				if (mAudioEncoder != null) {
					mAudioEncoder.release();
					mAudioEncoder = null;
				}

				// Reports the end of each recording pass with the value 0.
				if (mFinishedEvent != null) {
					mFinishedEvent.onEvent(0);
				}
			}
		}
	}

	/**
	 * mbExit starts true, so the first start() does not wait on mSetSource for a pass that never
	 * ran.
	 */
	MediaAudioTrack(Context context, ISimpleEvent eventCallback) {
		mContext = context;
		mFinishedEvent = eventCallback;

		mReadThread = new ReadThread();
		mReadThread.setName("audio-read");
		mProcessThread = new ProcessThread();
		mProcessThread.setName("audio-process");
		mRecordThread = new RecordThread();
		mRecordThread.setName("audio-record");

		mbInit = false;
		mPause = false;
		mbExit = true;
		mSpeed = 1.0f;
		mMusicStartPosition = 0;
		mMusicStopPosition = -1;
		mBitrate = 20000;
		mProcessExit = false;
	}

	MediaAudioTrack(ISimpleEvent eventCallback) {
		mFinishedEvent = eventCallback;

		mReadThread = new ReadThread();
		mReadThread.setName("audio-read");
		mProcessThread = new ProcessThread();
		mProcessThread.setName("audio-process");
		mRecordThread = new RecordThread();
		mRecordThread.setName("audio-record");

		mbInit = false;
		mPause = false;
		mbExit = true;
		mSpeed = 1.0f;
		mMusicStartPosition = 0;
		mMusicStopPosition = -1;
		mBitrate = 20000;
		mProcessExit = false;
	}

	void setAudioCallBack(IEvent callBack) {
		mAudioCallBack = callBack;
	}

	void setMicrophoneMute(boolean mute) {
		if (mAudioSource != null) {
			mAudioSource.setMute(mute);
			Log.d(TAG, "MediaAudioTrack||setMicrophoneMute| set microphone state, mute = " + mute);
		}
	}

	/**
	 * Only command 11 is handled; any other ID is ignored.
	 */
	void control(int commandID, float commandValue) {
		switch (commandID) {
		// Command 11 changes the speed on the next ProcessThread loop, without the reciprocal
		// that setSpeed applies to file sources.
		case 11:
			mCommandSpeed = commandValue;
			mChangeCommandSpeed = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Applied by ProcessThread on its next loop, which also clears the queued buffers.
	 */
	void setSpeed(float speed) {
		mSpeed = speed;
		mChangeSpeed = true;
	}

	/**
	 * The source seeks within the stored stop position, and getCurrentPosition later adds the new
	 * start offset to the source position.
	 */
	void seek(int position) {
		if (mAudioSource != null) {
			mAudioSource.seek(position, mMusicStopPosition);
		}
		mMusicStartPosition = position;
		// ProcessThread flushes SoundTouch so samples from before the seek are not played after it.
		mResetSoundTouch = true;
		Log.e(TAG, "MAT||seek|mMusicStartPosition = " + mMusicStartPosition);
	}

	void setBitrate(int bitrate) {
		mBitrate = bitrate;
	}

	/**
	 * ReadThread and ProcessThread block at their next pause check; mProcessExit lets RecordThread
	 * finish its pass once the encoder runs dry.
	 */
	void pause() {
		mPause = true;
		mProcessExit = true;
	}

	/**
	 * Wakes both paused threads; it is called from the start overloads and release, not from
	 * outside.
	 */
	private void resume() {
		mReadPause.notifyX();
		mPlayPause.notifyX();
	}

	boolean getPlayerState() {
		return mPause;
	}

	/**
	 * Example: start offset 5000 and source position 1200 give 6200.
	 */
	long getCurrentPosition() {
		long position = 0;
		if (mAudioSource != null) {
			long curPos = mAudioSource.getCurrentPosition();
			Log.e(TAG, "MAT||getCurrentPosition|curPos = " + curPos + " realPos = " + (mMusicStartPosition + curPos)
					+ " mMusicStartPosition = " + mMusicStartPosition);
			position = mMusicStartPosition + mAudioSource.getCurrentPosition();
		}
		return position;
	}

	int getDuration() {
		int duration = 0;
		// Only the file destinations 0 and 2 report a duration; the microphone (destination 1)
		// gives 0.
		if (mAudioSource != null && (mAudioSource.getDest() == 0 || mAudioSource.getDest() == 2)) {
			duration = mAudioSource.getDuration();
		}
		return duration;
	}

	/**
	 * Threads are started only on the first call; later calls do nothing and every call returns 0.
	 */
	int init(IEvent playerEventCallback, IEvent audioCallBack) {
		if (mbInit == false) {
			mbInit = true;
			mState = true;
			mAudioPlayerListener = playerEventCallback;
			mAudioCallBack = audioCallBack;

			if (mReadThread != null) {
				mReadThread.start();
			}
			if (mProcessThread != null) {
				mProcessThread.start();
			}
			if (mRecordThread != null) {
				mRecordThread.start();
			}
		}

		return 0;
	}

	void release() {
		if (mbInit == true) {
			// mState is cleared before each wait condition is notified, so a woken thread sees it
			// and leaves its outer loop.
			mState = false;
			mbInit = false;
			mbExit = true;
			if (mAudioSource != null) {
				mAudioSource.stop();
			}
			if (mPause == true) {
				resume();
			}
			if (mReadThread != null) {
				mReadWait.notifyX();
				MediaUtils.exitThread(mReadThread);
				mReadThread = null;
			}
			if (mProcessThread != null) {
				mProcessWait.notifyX();
				MediaUtils.exitThread(mProcessThread);
				mProcessThread = null;
			}
			if (mRecordThread != null) {
				mRecordWait.notifyX();
				MediaUtils.exitThread(mRecordThread);
				mRecordThread = null;
			}
			if (mAudioSource != null) {
				mAudioSource.release();
				mAudioSource = null;
			}
			Log.d(TAG, "MediaAudioTrack||release|OK");
		}
	}

	// Microphone
	synchronized int start(int sampleRate, int channelCount, int sampleBit, AMediaSink sink) {

		// Returns 1 for an unsupported rate, a channel count other than 1 or 2, or a null sink;
		// sampleBit is not used.
		if ((checkSampleRate(sampleRate) == false) || (checkChannel(channelCount) == false) || (sink == null)) {
			return 1;
		}

		// A running pass is ended and this waits for ReadThread to leave its loop before the
		// source is replaced.
		if (mbExit == false) {
			mbExit = true;
			if (mPause == true) {
				// resume for stop
				resume();
			}
			mSetSource.waitX();
		}

		if (mAudioSource != null) {
			mAudioSource.stop();
			mAudioSource.release();
		}

		clearBuffers();

		mSampleRate = sampleRate;
		// Fixed at 2 bytes per sample, matching the division by 2 in RecordThread's timestamps.
		mSampleBits = 2;
		mChannel = channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
		mChannels = channelCount;

		mAudioSource = new MediaAudioSourceMic();

		mSourceType = MIC;
		mSourceDestion = RECORD; // just record

		mAudioSource.setEventCallback(mAudioCallBack);
		// Destination 1 marks the microphone; file sources use 0 for play only and 2 for play and
		// record.
		mAudioSource.setDest(1);
		mAudioSource.init(mSampleRate, mChannel, mSampleBits);
		mAudioSource.start();

		mMediaSink = sink;

		mProcessExit = false;
		// Flags are reset before the notifies so the woken threads run their loops instead of
		// exiting at once.
		mbExit = false;

		mReadWait.notifyX();
		mProcessWait.notifyX();
		mRecordWait.notifyX();

		mbStart = true;

		return 0;
	}

	// Local File
	synchronized int start(String filepath, int startPosition, int endPosition) {
		if (FileReader.fileExist(filepath) == false) {
			return 1;
		}
		if (mbExit == false) {
			mbExit = true;
			if (mPause == true) {
				// resume for stop
				resume();
			}
			mSetSource.waitX();
		}

		if (mAudioSource != null) {
			mAudioSource.stop();
			mAudioSource.release();
		}

		clearBuffers();

		mAudioSource = new MediaAudioSourceFile();

		mSourceType = FILE;
		mSourceDestion = PLAY; // just play
		mAudioSource.setDest(0);

		mAudioSource.init(filepath, startPosition, endPosition);

		mSampleRate = mAudioSource.getSampleRate();
		mChannel = mAudioSource.getChannelCount() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		mChannels = mAudioSource.getChannelCount();
		mSampleBits = mAudioSource.getSampleBits();
		mChannels = mAudioSource.getChannelCount();

		// With no sink, RecordThread still encodes the file data that ProcessThread copies, but
		// writes no packets.
		mMediaSink = null;
		mProcessExit = false;
		mbExit = false;

		mReadWait.notifyX();
		mProcessWait.notifyX();
		mRecordWait.notifyX();

		mbStart = true;

		return 0;
	}

	// Music
	synchronized int start(String filepath, int startPosition, int endPosition, AMediaSink sink) {
		if ((FileReader.fileExist(filepath) == false) || (sink == null)) {
			return 1;
		}

		// When paused, the current source is kept and recording is started into the new sink; this
		// relies on mAudioSource from an earlier start.
		if (mPause == true) {
			// music play/record, start flow
			// start record
			mMediaSink = sink;
			mSampleRate = mAudioSource.getSampleRate();
			mSampleBits = mAudioSource.getSampleBits();
			mChannel = mAudioSource.getChannelCount() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_OUT_MONO;
			mChannels = mAudioSource.getChannelCount();
			mProcessExit = false;

			resume();
			// pause() set mProcessExit, which ended RecordThread's last pass, so this wakes it for
			// a new encoder pass.
			mRecordWait.notifyX();

			mbStart = true;
			return 0;
		}

		// No resume is needed here, because a paused player returns through the branch above.
		if (mbExit == false) {
			mbExit = true;
			// wait for the read thread to exit
			mSetSource.waitX();
		}

		if (mAudioSource != null) {
			mAudioSource.stop();
			mAudioSource.release();
		}

		clearBuffers();

		// first start
		// open the new source
		mAudioSource = new MediaAudioSourceFile();

		mSourceType = FILE;
		mSourceDestion = RECORD; // play and record together
		mAudioSource.setDest(2);
		mAudioSource.init(filepath, startPosition, endPosition);

		mSampleRate = mAudioSource.getSampleRate();
		mSampleBits = mAudioSource.getSampleBits();
		mChannel = mAudioSource.getChannelCount() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		mChannels = mAudioSource.getChannelCount();

		mMediaSink = sink;
		// Stored for getCurrentPosition and for the stop bound used by seek.
		mMusicStartPosition = startPosition;
		mMusicStopPosition = endPosition;

		mProcessExit = false;
		mbExit = false;
		// ProcessThread plays through this AudioTrack and creates one only when none is open.
		initAudioTrack();

		mReadWait.notifyX();
		mProcessWait.notifyX();
		mRecordWait.notifyX();

		mbStart = true;

		return 0;
	}

	void stop() {
		// Only ReadThread is waited for; ProcessThread drains SoundTouch and releases its
		// resources on its own once it sees mbExit.
		if (mbStart == true) {

			mbExit = true;
			if (mAudioSource != null) {
				mAudioSource.stop();
			}
			if (mPause == true) {
				// resume blocked player thread
				mReadPause.notifyX();
				mPlayPause.notifyX();
			}
			mSetSource.waitX();

			if (mAudioSource != null) {
				mAudioSource.release();
				mAudioSource = null;
			}
			mbStart = false;
			Log.d(TAG, "MediaAudioTrack||stop|exit safely");
		}
	}

	/**
	 * Only these five rates are accepted for microphone capture.
	 */
	private boolean checkSampleRate(int sampleRate) {
		return (sampleRate == 44100 || sampleRate == 48000 || sampleRate == 22050 || sampleRate == 11025
				|| sampleRate == 8000);
	}

	private boolean checkChannel(int channel) {
		return (channel == 1 || channel == 2);
	}

	private void initSoundTouch(int channelCount, int sampleRate) {
		mSoundTouch = new SoundTouch();
		mSoundTouchID = mSoundTouch.createSoundTouch();
		mSoundTouch.init(mSoundTouchID, channelCount, sampleRate);
		float speed = mSpeed;
		if (mSourceType == FILE) {
			speed = 1 / mSpeed;
		}
		mSoundTouch.setSpeed(mSoundTouchID, speed);
		// Cleared so ProcessThread does not apply the same speed a second time.
		mChangeSpeed = false;
	}

	private void releaseSoundTouch() {
		// The zero check makes repeated calls harmless.
		if (mSoundTouchID != 0) {
			mSoundTouch.release(mSoundTouchID);
			mSoundTouch.deleteSoundTouch(mSoundTouchID);
			mSoundTouchID = 0;
			mSoundTouch = null;
		}
	}

	private void initAudioTrack() {
		// The minimum size is always queried for a stereo mask, and the track is given twice that
		// size.
		mMinBufSize = AudioTrack.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		// On an error size no track is created and mAudioTrack keeps its previous value.
		if (mMinBufSize == AudioTrack.ERROR_BAD_VALUE || mMinBufSize == AudioTrack.ERROR) {
			return;
		}

		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, mChannel,
				AudioFormat.ENCODING_PCM_16BIT, mMinBufSize * 2, AudioTrack.MODE_STREAM);

		mAudioTrack.play();
	}

	private void releaseAudioTrack() {
		if (mAudioTrack != null) {
			// Flushing before stop discards any data written but not yet played.
			mAudioTrack.flush();
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

	private void onChangeSoundSpeed(float speed) {
		mSoundTouch.setSpeed(mSoundTouchID, speed);
		// A speed change also drops all queued input and output and resets SoundTouch, so audio
		// buffered at the old speed is lost.
		clearBuffers();
	}

	private void clearBuffers() {
		if (mSoundTouch != null) {
			mSoundTouch.reset(mSoundTouchID);
		}

		synchronized (mReadBufferLock) {
			mReadBuffers.clear();
		}

		synchronized (mEncodeBufferLock) {
			mEncodeBuffers.clear();
		}
	}
}
