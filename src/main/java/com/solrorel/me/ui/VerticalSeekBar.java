/*
 * Vertical slider whose thumb view is moved by its bottom margin inside this RelativeLayout while
 * a ProgressBar shows the same position. Values from 0 to 10 map linearly to a margin between 0
 * and the height minus the thumb size, and to progress 0 to 100. A value set before the view has a
 * height is stored and reapplied once onSizeChanged reports one. Both setBeautyValue and thumb
 * drags update the margin, the progress and the stored value, and they notify the listener.
 */
package com.solrorel.me.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;

public class VerticalSeekBar extends RelativeLayout {
    /**
     * The thumb is 2*padding square and the progress bar is inset by padding at top and bottom, so
     * the bar's ends line up with the thumb's center at either extreme.
     */
    private int padding = DensityUtils.dp2px(MainApplication.getAppContext(), 12);//滑块尺寸的一半
    /**
     * View height in pixels, 0 until the first size change; while it is 0, setBeautyValue only
     * stores the value.
     */
    private int trackLength = 0;
    private String logTag = "BeautyEditBoard";
    private int minValue = 0;
    private int maxValue = 10;
    private int progressMax = 100;
    private float beautyValue = 0;
    private boolean hasValue = false;
    private ProgressBar progressBar;
    private View thumbView;
    private BeautyValueListener valueListener;
    private float lastTouchY;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.d(logTag, "onSizeChanged " + w + "  " + h);
        if (h > 0) {
            trackLength = h;
            if (hasValue) {
                // The stored value is reapplied through a posted Runnable, outside this size
                // callback, once trackLength holds the new height.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasValue) {
                            setBeautyValue(beautyValue);
                        }
                    }
                }, 10);
            }
        }
    }


    public float getmCurrentBeautyValue() {
        return beautyValue;
    }

    public void setBeautyValueListener(BeautyValueListener valueListener) {
        this.valueListener = valueListener;
    }

    public interface BeautyValueListener {
        void onValueChanged(VerticalSeekBar seekBar, float value);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.vertical_seekbar, this);
        progressBar = (ProgressBar) view.findViewById(R.id.vertical_seekbar_progress);
        thumbView = view.findViewById(R.id.vertical_seekbar_thumb);
        thumbView.setOnTouchListener(touchListener);
        RelativeLayout.LayoutParams thumbLayout = (LayoutParams) thumbView.getLayoutParams();
        thumbLayout.width = 2 * padding;
        thumbLayout.height = 2 * padding;

        RelativeLayout.LayoutParams layoutParams = (LayoutParams) progressBar.getLayoutParams();
        layoutParams.topMargin = padding;
        layoutParams.bottomMargin = padding;
    }

    public void setBeautyValue(float value) {
        Logger.d(logTag, "setBeautyValue  " + value);
        hasValue = true;
        // The value is clamped to the range, so 12 becomes 10 and -1 becomes 0; the listener is
        // notified even when no height is known yet.
        if (value < minValue) {
            value = minValue;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        beautyValue = value;
        if (trackLength > 0) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) thumbView.getLayoutParams();
            layoutParams.bottomMargin = valueToMargin(value);
            Logger.d(logTag, "setBeautyValue  " + value + "   ** " + layoutParams.bottomMargin + "   " + trackLength);
            thumbView.setLayoutParams(layoutParams);
            progressBar.setProgress(valueToProgress(value));
        }
        if (valueListener != null) {
            valueListener.onValueChanged(this, value);
        }
    }

    /**
     * Example: a height of 248 with padding 24 leaves a 200 pixel track, so value 5 gives margin
     * 200*5/10 = 100 and progress 100*5/10 = 50. These mappings divide by maxValue alone and
     * assume minValue 0.
     */
    private int valueToMargin(float value) {
        return (int) (((trackLength - 2 * padding) * value) / maxValue);
    }

    private int valueToProgress(float value) {
        return (int) ((progressMax * value) / maxValue);
    }

    /**
     * Inverse of valueToMargin: margin 100 on a 200 pixel track gives 5.0. Both margin mappings
     * need trackLength larger than 2*padding, and marginToProgress uses integer division, so
     * margin 99 gives 49.
     */
    private float marginToValue(int margin) {
        return (margin * maxValue) / (float) (trackLength - 2 * padding);
    }

    private int marginToProgress(int margin) {
        return (progressMax * margin) / (trackLength - 2 * padding);
    }

    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == thumbView) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LayoutParams layout = (LayoutParams) thumbView.getLayoutParams();
                        // Raw screen Y is used because the thumb moves under the finger, which
                        // would shift view-relative coordinates. Screen Y grows downward, so
                        // moving up from 500 to 490 raises the margin by 10.
                        int newMargin = (layout.bottomMargin - Math.round(event.getRawY() - lastTouchY));
                        if (newMargin < 0) {
                            newMargin = 0;
                        }
                        if (newMargin > trackLength - 2 * padding) {
                            newMargin = trackLength - 2 * padding;
                        }
                        layout.bottomMargin = newMargin;
                        Logger.d(logTag, "setLayoutParams  " + layout.bottomMargin + "  " + layout.height);
                        progressBar.setProgress(marginToProgress(newMargin));
                        thumbView.setLayoutParams(layout);
                        // The reference point advances on every move, so each event applies only
                        // its own delta.
                        lastTouchY = event.getRawY();
                        // The value comes from the clamped margin, so a drag can yield fractions
                        // such as 5.05 for margin 101 on a 200 pixel track.
                        beautyValue = marginToValue(newMargin);
                        if (valueListener != null) {
                            valueListener.onValueChanged(VerticalSeekBar.this, beautyValue);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // Every event on the thumb is consumed; returning true on ACTION_DOWN keeps the
                // following move events coming.
                return true;
            }
            return true;
        }
    };
}
