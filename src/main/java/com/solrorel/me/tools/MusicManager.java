/*
 * Plays one local audio file at a time through a single shared MediaPlayer, looping it and
 * optionally starting from a given offset. play() ignores empty or missing paths, resumes or
 * leaves alone the current file, or stops it and prepares the new one asynchronously; the prepared
 * listener then seeks and starts. mCurrentPlayingPath and mMusicStartPosition are the shared state
 * that play, rePlay, seekToStartPosition, stop and release read or clear.
 */
package com.solrorel.me.tools;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class MusicManager {
	private static MusicManager mInstance;
	/**
	 * Start offset in milliseconds for the current file; -1 means from the beginning.
	 */
	int mMusicStartPosition = -1;
	private int mMusicStopPosition = -1;
	private String mCurrentPlayingPath;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Runs once async preparation ends: seek to the start offset when one is set, then start.
	 */
	private MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (mMusicStartPosition != -1) {
				mp.seekTo(mMusicStartPosition);
			}
			mp.start();
		}
	};
	

	private MusicManager() {

		mMediaPlayer.reset();
	}
	
	public MediaPlayer getMediaPlayer(){
		return mMediaPlayer;
	}

	public String getCurrentPlayingPath() {
		return mCurrentPlayingPath;
	}

	public void setCurrentPlayingPath(String currentPlayingPath) {
		this.mCurrentPlayingPath = currentPlayingPath;
	}

	/**
	 * Double-checked creation; all callers share one player.
	 */
	public static MusicManager getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new MusicManager();
				}
			}
		}
		return mInstance;
	}

	public void reset() {
		mMediaPlayer.reset();
	}

	public void setDataSource(String path) {
		try {
			mMediaPlayer.setDataSource(path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void prepareAsync() {
		try {
			mMediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			// A failed preparation clears the path, so the next play() of that file prepares it
			// again instead of calling start().
			mCurrentPlayingPath = null;
			e.printStackTrace();
		}
	}

	public void prepare() {
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void play(String path) {
		try {
			if (TextUtils.isEmpty(path) || !new File(path).exists()) {
				return;
			}
			mMusicStartPosition = -1;
			mMusicStopPosition = -1;

			// Same file: already playing is a no-op, paused just continues where it is. Another
			// file is stopped before reset.
			if (mCurrentPlayingPath != null) {
				if (mCurrentPlayingPath.equals(path)) {
					if (mMediaPlayer.isPlaying()) {
						return;
					} else {
						mMediaPlayer.start();
						return;
					}
				} else {
					mMediaPlayer.stop();
				}
			}
			mCurrentPlayingPath = path;
			mMediaPlayer.reset();
			setDataSource(path);
			prepareAsync();
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			// On completion rePlay() restarts from the start offset, so the file loops.
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							rePlay();
						}
					});
		} catch (Exception e) {
		}

	}

	public void play(String path, int startPosition, int stopPosition) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return;
		}
		mMusicStartPosition = startPosition;
		mMusicStopPosition = stopPosition;

		if (mCurrentPlayingPath != null) {
			if (mCurrentPlayingPath.equals(path)) {
				if (mMediaPlayer.isPlaying()) {
					return;
				} else {
					// A paused same file jumps back to the new start offset before starting.
					mMediaPlayer.seekTo(startPosition);
					mMediaPlayer.start();
					return;
				}
			} else {
				mMediaPlayer.stop();
			}
		}
		mCurrentPlayingPath = path;
		mMediaPlayer.reset();
		setDataSource(path);
		prepareAsync();
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
	}

	public void rePlay() {
		if (!TextUtils.isEmpty(mCurrentPlayingPath)) {
			mMediaPlayer.pause();
			// With no offset set, playback restarts from 0.
			mMediaPlayer
					.seekTo(mMusicStartPosition == -1 ? 0 : mMusicStartPosition);
			mMediaPlayer.start();
		}
	}

	public void seekToStartPosition() {
		if (!TextUtils.isEmpty(mCurrentPlayingPath)) {
			mMediaPlayer
					.seekTo(mMusicStartPosition == -1 ? 0 : mMusicStartPosition);
			mMediaPlayer.pause();
		}
	}

	public void resume() {
		mMediaPlayer.start();
	}

	/**
	 * Path and offsets are cleared only when the player was playing; a paused player keeps them.
	 */
	public void stop() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMusicStartPosition = -1;
			mMusicStopPosition = -1;
			mCurrentPlayingPath = null;
		}
	}

	public void pause() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * After release() the singleton holds a fresh player with no current path.
	 */
	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = new MediaPlayer();
			mCurrentPlayingPath = null;
			mMusicStartPosition = -1;
			mMusicStopPosition = -1;
		}
	}

	public int getDuration() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getDuration();
		return -1;
	}

	public int getCurrentPosition(){
		// Reports 0 when paused or stopped, not the held position.
		return mMediaPlayer.isPlaying()?mMediaPlayer.getCurrentPosition():0;
	}

	public String getMusicName() {
		return "";
	}
}
