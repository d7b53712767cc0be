/*
 * Plays PCM audio decoded by a native player handle through an Android AudioTrack, and can hand a
 * listener a second stream of native "recorder" buffers. play(String,int,int) starts a handler
 * thread, prepares the native side for a file and range, then calls play(), which starts the track
 * and posts the first play message. Each play message pulls one buffer from native code, writes it
 * to the track and posts itself again, so playback runs on the handler thread until pause() or
 * stop() clears isPlaying. The constructor loads the native library before CreatePlayer, and
 * release() frees the track and the native handle.
 */
package com.solrorel.me.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AudioPlayer
{
	/**
	 * Both callbacks run on the handler thread; timeStamp is in milliseconds, derived from the
	 * count of buffers reported.
	 */
	public interface AudioPlayerListener
	{
		public void onAudioDataPlayed(byte[] data, int size, long timeStamp);

		public void onAudioDataFinished();
	}

	private class WorkHandler extends Handler
	{
		public WorkHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case WHAT_AUDIOPLAYER_PLAY:
				try
				{
					// Checked again here because a play message already taken off the queue can
					// still run after pause() or stop() cleared the flag.
					if (isPlaying)
					{
						byte[] data = GetAudioPlayerData(Cplayer);
						if (data != null)
						{
							// In stream mode write blocks until mSampleSize bytes are queued. A
							// recorder buffer is reported only after a full write, and only when
							// enablePush() was called after play().
							int nativeSize = audioTrack.write(data, 0, mSampleSize);
							if (nativeSize >= mSampleSize && enablePush)
							{
								data = GetAudioRecoderData(Cplayer);
								if (data != null && mListener != null && mListener.get() != null)
								{
									++mCurrentSample;
									// With the defaults the third buffer reported gets 3 × 23.22 ≈
									// 69 ms.
									mListener.get().onAudioDataPlayed(data, mSampleSize, (long) (mCurrentSample * mSampleTime));
								}
							}
						}
						
						// Reschedules itself while isPlaying; pause() and stop() end the loop by
						// removing WHAT_AUDIOPLAYER_PLAY and clearing isPlaying.
						workHandler.sendEmptyMessageDelayed(WHAT_AUDIOPLAYER_PLAY, mDelayTime);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case WHAT_AUDIOPLAYER_PAUSE:
				// Removing play messages again on the handler thread also clears any that were
				// posted just before pause() took effect.
				removeMessages(WHAT_AUDIOPLAYER_PLAY);
				if (enablePush)
				{
					// drain the remaining recorded data after pausing
					while (true)
					{
						// Drains every buffer the native side still holds until it returns null,
						// and reports each one with the running sample count. onAudioDataFinished
						// follows only in push mode.
						byte[] data = GetAudioRecoderData(Cplayer);
						if (data != null)
						{
							if (mListener != null && mListener.get() != null)
							{
								++mCurrentSample;
								mListener.get().onAudioDataPlayed(data, mSampleSize, (long) (mCurrentSample * mSampleTime));
							}
						} else
							break;
					}
					
					if (mListener != null && mListener.get() != null)
						mListener.get().onAudioDataFinished();
				}
				break;
			}
		}
	}

	private boolean isPlaying = false;
	private int mSampleRate = 44100;
	private int mChannel = 2;
	private int mSampleSize = 4096;
	/**
	 * Native player handle from CreatePlayer. Zero means none or already destroyed, and pause,
	 * stop, release and finalize check for it before calling native code.
	 */
	private long Cplayer = 0;

	private AudioTrack audioTrack;
	
	/**
	 * Milliseconds between play messages, set in prepare().
	 */
	private int mDelayTime = 0;
	/**
	 * Milliseconds of audio held in one mSampleSize buffer, set in prepare().
	 */
	private float mSampleTime;
	private int mCurrentSample = 0;

	private HandlerThread handlerThread;
	private WorkHandler workHandler;

	private static final int WHAT_AUDIOPLAYER_PLAY = 0;
	private static final int WHAT_AUDIOPLAYER_PAUSE = 1;
	
	private int mChannelType;
	private int mMinbufSize;

	/**
	 * Held weakly, so the player does not keep the listener alive; the caller must keep a strong
	 * reference or callbacks stop.
	 */
	private WeakReference<AudioPlayerListener> mListener;
	private boolean enablePush = false;

	public void prepare()
	{
		if (mChannel == 1)
			mChannelType = AudioFormat.CHANNEL_OUT_MONO;
		else
			mChannelType = AudioFormat.CHANNEL_OUT_STEREO;

		// The track buffer is twice this minimum, sized for 16-bit PCM at mSampleRate with the
		// chosen channel layout.
		mMinbufSize = android.media.AudioTrack.getMinBufferSize(mSampleRate, mChannelType, AudioFormat.ENCODING_PCM_16BIT);
		Log.d("videoEdit", "new AudioTrack  ");
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, mChannelType, AudioFormat.ENCODING_PCM_16BIT, mMinbufSize * 2, AudioTrack.MODE_STREAM);
		
		// With the defaults, 4096 × 1000 / (44100 × 8) = 11 ms after integer division. That is
		// about half the 23 ms one buffer lasts, so the loop polls faster than the track consumes.
		mDelayTime = (mSampleSize * 1000) / (mSampleRate * 2 * 4);
		
		// 16-bit stereo uses 4 bytes per frame, so 4096 bytes are 1024 frames: 4096000 / 176400 ≈
		// 23.22 ms.
		mSampleTime = (mSampleSize * 1000.0f) / (mSampleRate * 2 * 2);
	}

	public AudioPlayer()
	{
		// The library must be loaded before the first native call, CreatePlayer, on the next line.
		System.loadLibrary("melteTec");
		Cplayer = CreatePlayer();
		prepare();
	}

	public void play()
	{
		try{
			if (!isPlaying){
				// Push mode is cleared at every start, so enablePush() must be called again after
				// play() to receive recorder buffers.
				enablePush = false;
				Start(Cplayer);
				isPlaying = true;
	
				// releaseAudioTrack() may have freed the track; it is rebuilt here with the
				// parameters prepare() computed.
				if (audioTrack == null){
					Log.d("videoEdit", "new AudioTrack");
					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, mChannelType, AudioFormat.ENCODING_PCM_16BIT, mMinbufSize * 2, AudioTrack.MODE_STREAM);
				}
				audioTrack.play();
				// Requires workHandler, which only play(String,int,int) creates, so that overload
				// must run first after construction and after stop().
				workHandler.sendEmptyMessage(WHAT_AUDIOPLAYER_PLAY);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play(String filePath, int start, int end)
	{
		// The thread is created lazily, and again after stop() sets it to null.
		if (handlerThread == null){
			handlerThread = new HandlerThread("workHandler");
			handlerThread.start();
			workHandler = new WorkHandler(handlerThread.getLooper());
		}
		// Stops any current native playback before preparing the new file. SetReadPosition then
		// seeks and, if audio was playing, pauses and flushes the track, so play() below starts
		// over from the new range.
		Stop(Cplayer);
		PrePare(Cplayer, filePath, mSampleRate, mChannel, mSampleSize);
		SetReadPosition(start, end);

		play();
	}

	public void pause()
	{
		if (isPlaying){
			// Order matters: queued play messages are removed first and the flag cleared second,
			// so the loop cannot post itself again. The PAUSE message then drains recorder data on
			// the handler thread.
			workHandler.removeMessages(WHAT_AUDIOPLAYER_PLAY);
			isPlaying = false;
			if (audioTrack != null)
				audioTrack.pause();
			if (Cplayer != 0)
				Pause(Cplayer);
			workHandler.sendEmptyMessage(WHAT_AUDIOPLAYER_PAUSE);
		}
	}

	public void stop()
	{
		try{
			if (isPlaying)
			{
				workHandler.removeMessages(WHAT_AUDIOPLAYER_PLAY);
				isPlaying = false;
			}
			// With the handler dropped, play(String,int,int) must run before the next start.
			workHandler = null;
	
			if (handlerThread != null){
				handlerThread.quit();
				// join() is skipped when running on the handler thread itself, because there it
				// would wait on itself forever.
				if (Thread.currentThread() != handlerThread)
					handlerThread.join();
				handlerThread = null;
			}
	
			if (audioTrack != null)
				audioTrack.stop();
	
			if (Cplayer != 0)
				Stop(Cplayer);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAudioPlayerListener(AudioPlayerListener listener)
	{
		mListener = new WeakReference<AudioPlayerListener>(listener);
	}


	public void release()
	{
		try{
			stop();
	
			// stop() has already stopped the track; flush discards any queued PCM before release.
			if (audioTrack != null){
				audioTrack.flush();
				audioTrack.release();
				Log.d("videoEdit", "audioplayer  audiotrack release");
				audioTrack = null;
			}
	
			if (Cplayer != 0){
				Log.d("videoEdit", "audioplayer  DestoryPlayer(Cplayer) release   " + Cplayer);
				DestoryPlayer(Cplayer);
			}
			// Set to zero so finalize() does not destroy the native player a second time.
			Cplayer = 0;
	
			if (handlerThread != null){
				handlerThread.quit();
			}
			handlerThread = null;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetReadPosition(int start, int end)
	{
		SetReadPosition(Cplayer, start, end);
		// pause() only acts while playing; the flush then drops PCM queued from the old position.
		pause();
		if (audioTrack != null)
			audioTrack.flush();
	}
	
	public void releaseAudioTrack()
	{
		try{
			if (audioTrack != null){
				audioTrack.flush();
				audioTrack.release();
				audioTrack = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCurrentTime()
	{
		if (audioTrack != null)
			return (int) (((long) audioTrack.getPlaybackHeadPosition() * 1000) / mSampleRate);
		else
			return -1;
	}

	public long getDuration()
	{
		return GetAudioDuration(Cplayer);
	}

	public double getBufferPercent()
	{
		return 0;
	}

	public boolean isPlaying()
	{
		return isPlaying;
	}
	
	public void enablePush()
	{
		enablePush = true;
	}
	
	/**
	 * Reads the native recorder buffer directly on the caller's thread and returns whatever native
	 * code gives, which can be null.
	 */
	public byte[] getRecoderData()
	{
		return GetAudioRecoderData(Cplayer);
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			// Checked first so a player that was already released does not get Stop or
			// DestoryPlayer again.
			if (Cplayer != 0)
			{
				Stop(Cplayer);
				DestoryPlayer(Cplayer);
			}

			if (audioTrack != null)
				audioTrack.release();

			super.finalize();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private native int Start(long Cplayer);

	private native byte[] GetAudioPlayerData(long Cplayer);
	
	private native byte[] GetAudioRecoderData(long Cplayer);

	private native boolean PrePare(long Cplayer, String filePath, int sampleRate, int channel, int sampleSize);

	private native int GetAudioDuration(long Cplayer);

	private native int GetPlayPosition(long Cplayer);

	private native void Pause(long Cplayer);

	private native boolean Stop(long Cplayer);

	private native long CreatePlayer();

	private native void DestoryPlayer(long Cplayer);

	private native void SetLoop(long Cplayer, boolean loop);

	private native void SetReadPosition(long Cplayer, int start, int end);
}
