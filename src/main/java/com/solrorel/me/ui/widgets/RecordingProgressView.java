/*
 * Draws a recording bar on which maxRecordTime spans the screen width. Each finished clip is a
 * filled block up to its cumulative end time, followed by a divider, and a grey mark sits at
 * minRecordTime until the recorded total passes it. Callers set the state, the live time through
 * setProgress and each clip's end through addTimeSegment, and most changes call invalidate. onDraw
 * turns segmentTimes, progress and the state into rectangles and leaves the last clip's start and
 * end in previousTime and lastSegmentEnd, which ROLLBACK shading and removeLast read.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;

import java.util.LinkedList;

public class RecordingProgressView extends View {
    private String logTag = "RecordingProgressView";
    private Context context;

    private float gradientWidth;// 渐变区域的宽度
    private float cursorWidth;
    private float minMarkWidth;
    private float dividerWidth;

    private Paint progressPaint;
    private Paint spacerPaint;
    private Paint cursorPaint;// 光标
    private Paint minMarkPaint;// 最短时间标识
    private Paint dividerPaint;// 分割线
    private Paint rollbackPaint;// 回滚的区域

    private int viewHeight;
    /**
     * Both limits are milliseconds. setTimeLimits replaces them and rescales pixelsPerMs.
     */
    private float minRecordTime = 3000;
    private float maxRecordTime = 10 * 1000;// 最长时间

    /**
     * Holds cumulative end times, so clips of 2 s and then 3 s are stored as 2000 and 5000. onDraw
     * takes each width from the difference to the previous entry, so entries must rise.
     */
    private LinkedList<Integer> segmentTimes;// 已录制片段的结束时间

    private long lastDrawTime;// 上次执行分发绘制的时间

    private int progress;// 当前的刻度

    /**
     * Volatile and returned by the synchronized getState, so a state set on one thread is seen by
     * the UI thread in onDraw.
     */
    private volatile ProgressState currentState;// 当前状态
    private int screenWidth;// 屏幕宽度
    private DisplayMetrics displayMetrics;
    /**
     * Scale is taken from the screen width, not the view width: 1080 px over 10000 ms gives 0.108
     * px per ms.
     */
    private float pixelsPerMs;
    private boolean cursorVisible = true;// 如果需要展示游标，此此标志为true

    private long lastTick = 0;

    /**
     * onDraw sets this to the start time of the last clip. removeLast moves progress back to it,
     * so it is only current once a draw has followed the last addTimeSegment.
     */
    private int previousTime; // 这是滚动条上一次的时间, 通常用来计算回退的时间
    /**
     * onDraw sets this to the end time of the last clip. Together with previousTime it gives the
     * width shaded in ROLLBACK.
     */
    private int lastSegmentEnd;// 最后一次段录制完成组合之后的位置

    public enum ProgressState {
        START(1), PAUSE(2), ROLLBACK(3), DISABLE(4);
        private int mIntValue;

        ProgressState(int value) {
            mIntValue = value;
        }
    }

    public RecordingProgressView(Context context) {
        super(context);
        initView(context);
    }

    public RecordingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordingProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        Logger.log(logTag, "init ");
        currentState = ProgressState.PAUSE;
        segmentTimes = new LinkedList<>();
        this.context = context;
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // Until setTimeLimits is called, the default 10000 ms maximum fixes the scale.
        pixelsPerMs = (float) screenWidth / (float) maxRecordTime;

        progressPaint = new Paint();
        spacerPaint = new Paint();
        cursorPaint = new Paint();
        minMarkPaint = new Paint();
        dividerPaint = new Paint();
        rollbackPaint = new Paint();

        setBackgroundColor(Color.parseColor("#4D000000"));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(Color.parseColor("#ffd800"));
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(Color.parseColor("#FFFFFF"));
        minMarkPaint.setStyle(Paint.Style.FILL);
        minMarkPaint.setColor(Color.parseColor("#B4B4B4"));
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(Color.parseColor("#262B3E"));
        rollbackPaint.setStyle(Paint.Style.FILL);
        rollbackPaint.setColor(Color.parseColor("#FF999999"));

        gradientWidth = DensityUtils.dp2px(this.context, 40f);
        cursorWidth = DensityUtils.dp2px(this.context, 3f);
        minMarkWidth = DensityUtils.dp2px(this.context, 1.3f);
        dividerWidth = DensityUtils.dp2px(this.context, 1.3f);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setTimeLimits(int min, int max) {
        Logger.log(logTag, "setTimeLimits " + min + "  " + max);
        this.maxRecordTime = max;
        this.minRecordTime = min;
        // Every x position is time multiplied by this factor, so a new maximum must rescale it or
        // the bar keeps the old proportions.
        this.pixelsPerMs = (float) screenWidth / (float) maxRecordTime;
        if (currentState == ProgressState.DISABLE) {
            setBackgroundColor(Color.parseColor("#4D000000"));
        }
        // Any earlier state, START included, becomes PAUSE, so the cursor is drawn in place of a
        // live block.
        currentState = ProgressState.PAUSE;
        invalidate();
    }

    public synchronized ProgressState getState() {
        return currentState;
    }

    public void setCurrentState(ProgressState state) {
        Logger.log(logTag, "setCurrentState  " + state);
        if (state == ProgressState.DISABLE) {
            setBackgroundColor(Color.parseColor("#4D000000"));
        }
        currentState = state;

        // PAUSE does not invalidate, so the bar is not redrawn for it until another call such as
        // setProgress does so.
        if (currentState == ProgressState.PAUSE) {
            Logger.log(logTag, "STOP");
        } else {
            invalidate();
        }
    }

    /**
     *
     * @Title: removeAll
     * @Description: 删除所有片段的时间（录制中不删除）
     */
    public int removeAll() {
        int position = 0;
        Logger.log(logTag, "removeAll ");
        // Nothing is cleared while recording or when no clips exist. Both cases only redraw, and
        // the method returns 0 either way.
        if (currentState != ProgressState.START && segmentTimes != null && !segmentTimes.isEmpty()) {
            segmentTimes.clear();// 删除所有视频的时间
            position = progress = previousTime = lastSegmentEnd = 0;
            currentState = ProgressState.PAUSE;
            invalidate();
        } else {
            invalidate();
        }
        return position;
    }

    /**
     *
     * @Title: removeLast
     * @Description: 移除最后一个视频片段
     */
    public int removeLast() {
        Logger.log(logTag, "removeLast");
        int newPos = 0;
        if (currentState != ProgressState.START && segmentTimes != null && !segmentTimes.isEmpty()) {
            segmentTimes.removeLast();// 删除最后的视频片段
            // With clips ending at 2000 and 5000 and a draw since, previousTime is 2000, so
            // dropping 5000 sets progress to 2000 and returns it. While recording or with no
            // clips, 0 is returned.
            progress = newPos = previousTime;
            currentState = ProgressState.PAUSE;
            invalidate();
            newPos = progress;
        }
        return newPos;
    }

    public synchronized void setProgress(int progress) {
        Logger.log(logTag, "setProgress  " + progress);
        this.progress = progress;
        if (currentState == ProgressState.START) {

        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.log(logTag, "onDraw  " + currentState);
        if (currentState == ProgressState.DISABLE) {
            return;
        }
        // DISABLE has already returned, leaving only the background colour set by setCurrentState.
        viewHeight = getMeasuredHeight();
        float left;// 左边的边界
        float right;// 右边的边界

        float preWidth;// 已录制片段的总宽度
        float curWidth;// 当前段视频的宽度
        float recordedTime;// 已录制片段的总时长
        float startX = 0f;
        long currentTime = System.currentTimeMillis();
        int lastTime = progress;// 当前的时间

        float rollbackLeft;// 将要回滚的view区域
        if (!segmentTimes.isEmpty()) {
            preWidth = 0;
            recordedTime = 0;
            int segmentNumber = segmentTimes.size();
            int preTime = 0;
            // With scale 0.108 and ends 2000 and 5000, the blocks span 0 to 216 px and 216 to 540
            // px. After the loop, preWidth is the x where recorded time ends.
            for (int segmentTime : segmentTimes) {
                segmentNumber--;
                previousTime = preTime;
                curWidth = (segmentTime - preTime) * pixelsPerMs;
                recordedTime += segmentTime - preTime;
                left = startX + preWidth;
                right = startX + preWidth + curWidth;
                lastSegmentEnd = segmentTime;
                preTime = segmentTime;
                preWidth = preWidth + curWidth;
                // Only the final block, and only when its end equals progress, is drawn whole.
                // Every other block gives its last dividerWidth pixels to the divider colour.
                if (segmentNumber == 0 && segmentTime == lastTime) {
                    canvas.drawRect(left, 0, right, viewHeight, progressPaint);
                } else {
                    canvas.drawRect(left, 0, right - dividerWidth, viewHeight, progressPaint);
                    canvas.drawRect(right - dividerWidth, 0, right, viewHeight, dividerPaint);
                }

            }
        } else {
            preWidth = 0;
            recordedTime = 0;
        }

        // 画最小时间的View
        if (segmentTimes.isEmpty() || (!segmentTimes.isEmpty() && segmentTimes.getLast() <= minRecordTime)) {
            // Drawn while there are no clips or the last end is at most minRecordTime. At 3000 ms
            // and 0.108 px per ms, the mark starts at x 324.
            float minMarkLeft = pixelsPerMs * minRecordTime;
            canvas.drawRect(minMarkLeft, 0, minMarkLeft + minMarkWidth, viewHeight, minMarkPaint);
        }

        // 画重置包含的View
        if (currentState == ProgressState.ROLLBACK) {
            // Shades the last clip back from the recorded end. With ends 2000 and 5000, it runs
            // from 540 minus 3000 × 0.108, that is 216, to 540.
            rollbackLeft = startX + preWidth - (lastSegmentEnd - previousTime) * pixelsPerMs;
            canvas.drawRect(rollbackLeft, 0, startX + preWidth, viewHeight, rollbackPaint);
        }

        // 画录制当前刻度的View
        float rollerWidth;
        if (currentState == ProgressState.START) {// 开始录像
            // The live block covers only time not yet in a finished clip: progress 6500 with 5000
            // recorded leaves 1500 ms, or 162 px.
            rollerWidth = (lastTime - recordedTime) * pixelsPerMs;
            /*
             * 这一步可以最好是preWidth+rollerWidth = progress*pixelsPerMs;
             */
            if ((startX + preWidth + rollerWidth) < getMeasuredWidth()) {
                // Stays in bounds by cutting a block that would reach past the right edge at
                // getMeasuredWidth.
                canvas.drawRect(startX + preWidth, 0, startX + preWidth + rollerWidth, getMeasuredHeight(),
                        progressPaint);
                Shader shader = new LinearGradient(startX + preWidth + rollerWidth - gradientWidth, 0, startX
                        + preWidth + rollerWidth, 0, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP);
            } else {
                canvas.drawRect(startX + preWidth, 0, getMeasuredWidth(), getMeasuredHeight(), progressPaint);
            }
        } else {
            // 处于其它状态是，需要绘制当前的游标
            cursorVisible = true;
            if (cursorVisible) {
                // Outside START, a cursor cursorWidth wide marks where recorded time ends.
                canvas.drawRect(startX + preWidth, 0, startX + preWidth + cursorWidth, getMeasuredHeight(), cursorPaint);
            }
        }

        lastDrawTime = System.currentTimeMillis();

    }

    /**
     * Returns the x of the centre of the minimum-time mark, truncated to int: 3000 ms at 0.108
     * gives 324 plus half of minMarkWidth.
     */
    public int getMinRecordTimeWidth() {
        return (int) (minRecordTime * pixelsPerMs + minMarkWidth / 2);
    }

    /**
     *
     * @Title: addTimeSegment
     * @Description: 添加一个时间段
     */
    public void addTimeSegment(int time) {
        Logger.log(logTag, "putTimeList  " + time);
        // Pass the cumulative end time, larger than the last entry, because onDraw subtracts
        // successive entries to get widths.
        segmentTimes.add(time);
        invalidate();
    }

    /**
     * @Title: getLastTime
     * @Description: 获取最后一个时间段的时间
     */
    public int getLastTime() {
        // Returns 0 when no clip is recorded, otherwise the cumulative end of the last clip.
        return segmentTimes == null || segmentTimes.isEmpty() ? 0 : segmentTimes.getLast();
    }

    public float getMaxRecordTime() {
        return maxRecordTime;
    }
}
