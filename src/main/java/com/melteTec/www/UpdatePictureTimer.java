/*
 * Runs an UpdatePictureTask's updatePicture() over and over on a java.util.Timer thread at a fixed
 * rate, with the first run at once. start() builds the Timer and its task on first use, and stop()
 * cancels and drops both. pause() and resume() gate each tick through a shared Condition instead
 * of unscheduling the task.
 */
package com.melteTec.www;

import java.util.Timer;
import java.util.TimerTask;

class UpdatePictureTimer {
	private Timer mTimer;
	private TimerTask mTimerTask;
	private long mTimeInterval;
	private boolean mRun = false;
	private boolean mPause = false;
	private UpdatePictureTask mUpdateTask;
	private Condition mCondition;

	UpdatePictureTimer(UpdatePictureTask task) {
		mUpdateTask = task;
		mCondition = new Condition();
	}

	UpdatePictureTimer(UpdatePictureTask task, long timeInterval) {
		mUpdateTask = task;
		mTimeInterval = timeInterval;
		mCondition = new Condition();
	}

	/**
	 * This value is read only when start() schedules the task, so a new interval takes effect
	 * after stop() and then start().
	 */
	void setInterval(int interval) {
		mTimeInterval = interval;
	}

	boolean start() {
		if (null == mTimer) {
			mTimer = new Timer();
			mRun = true;
		}
		if (null == mTimerTask) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// while paused, block until resume() signals the condition
					if(true == mPause){
						mCondition.waitX();
					}
					mUpdateTask.updatePicture();
				}
			};
		}
		if (null != mTimer && null != mTimerTask) {
			// Timer.scheduleAtFixedRate rejects a period of zero or less, so the interval must be
			// positive before this runs. The one-argument constructor leaves it at 0 until
			// setInterval is called.
			mTimer.scheduleAtFixedRate(mTimerTask, 0, mTimeInterval);
		}
		return true;
	}

	void stop() {
		// A cancelled Timer cannot schedule again, so both references are dropped and start()
		// rebuilds them.
		if(null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		if(null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mRun = false;
	}

	// pause the render state
	void pause() {
		mPause = true;
	}

	// resume the render state
	void resume() {
		mCondition.notifyX();
		mPause = false;
	}
}
