/*
 * Samples this app's received and sent byte totals from TrafficStats on a Timer and reports each
 * period's traffic, in bits per second, to an ITrafficStatsTask. start creates the timer and task
 * if needed and schedules sampling every mTimeInterval ms. stop cancels both and clears them, so a
 * later start builds new ones. The counters are written on the timer thread, and the callback runs
 * there too.
 */
package com.melteTec.www;

import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

class TrafficStatistic
{
    private Timer mTimer;
    private TimerTask mTimerTask;
    private long mLasRxBytes;
    private long mCurrentRxBytes;
    private long mLasTxBytes;
    private long mCurrentTxBytes;
    private long mRxBytesInThisPeriod;
    private long mTxBytesInThisPeriod;
    private long mTimeInterval;              // the times between two statistics task, timeInterval ms
    private ITrafficStatsTask mTrafficStatsTask;
    /**
     * The UID is read once at construction and used for every sample.
     */
    private int mUid;

    TrafficStatistic(ITrafficStatsTask task, long timeInterval)
    {
        mTimeInterval = timeInterval;
        mLasRxBytes = 0;
        mCurrentRxBytes = 0;
        mLasTxBytes = 0;
        mCurrentTxBytes = 0;
        mRxBytesInThisPeriod = 0;
        mTxBytesInThisPeriod = 0;
        mTrafficStatsTask = task;
        mUid = android.os.Process.myUid();
    }

    int start()
    {
        if(mTimer == null)
        {
            mTimer = new Timer();
        }
        if(mTimerTask == null)
        {
            mTimerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    mCurrentRxBytes = TrafficStats.getUidRxBytes(mUid);
                    mCurrentTxBytes = TrafficStats.getUidTxBytes(mUid);
                    // A zero last total means no earlier sample. The first run takes the current
                    // total as its base and reports 0 for that period.
                    if(mLasRxBytes == 0)
                    {
                        mLasRxBytes = mCurrentRxBytes;
                    }
                    if(mLasTxBytes == 0)
                    {
                        mLasTxBytes = mCurrentTxBytes;
                    }
                    mRxBytesInThisPeriod = mCurrentRxBytes - mLasRxBytes;
                    mTxBytesInThisPeriod = mCurrentTxBytes - mLasTxBytes;
                    mLasRxBytes = mCurrentRxBytes;
                    mLasTxBytes = mCurrentTxBytes;
                    // Converts bytes to bits per second: with mTimeInterval 2000 and 500000 bytes
                    // received, 500000*8/(2000/1000) = 2000000.
                    mTrafficStatsTask.trafficStats(mRxBytesInThisPeriod * 8/(mTimeInterval/1000), mTxBytesInThisPeriod *8 / (mTimeInterval/1000));
                }
            };
        }
        if(null != mTimer && null != mTimerTask)
        {
            // The first sample runs at once. A TimerTask cannot be scheduled twice, so start must
            // not be called again before stop.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, mTimeInterval);
        }
        return 0;
    }

    void stop()
    {
        if(mTimer != null)
        {
            // A cancelled Timer cannot take new tasks, so it is cleared here and start creates a
            // fresh one.
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerTask != null)
        {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}
