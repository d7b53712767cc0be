/*
 * Horizontal speed picker with evenly spaced marks drawn by SpeedSelectorPointers and a movable
 * label. Labels and numeric speed values come from XML attributes. onSizeChanged computes the mark
 * positions and first selects index 2. Dragging the label changes the selection whenever its
 * centre comes close to a mark, and on release it animates onto the selected mark. A tap near a
 * mark selects it and animates the label there in 600 ms. Touches are ignored while an animation
 * runs.
 */
package com.solrorel.me.ui.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.tools.Logger;

/**
 * Speed selector
 */
public class SpeedSelector extends RelativeLayout {

    private SpeedSelectorPointers pointersView;
    private TextView pointerLabel;

    private OnSpeedChangeListener speedListener;
    private String logTag = "speedselector";

    /**
     * Parallel arrays: positions use labels.length but the loops use speedValues.length, so both
     * must have the same length. Each value must parse with Float.valueOf.
     */
    private CharSequence[] labels, speedValues;
    private int[] pointerPositions = null;
    /**
     * Radii are read from dimension resources when the view is created. tolerance is half the gap
     * between marks, set in onSizeChanged.
     */
    private int pointerRadius = getResources().getDimensionPixelSize(R.dimen.speed_selector_pointer_radius),
            backgroundRadius = getResources().getDimensionPixelSize(R.dimen.speed_selector_bg_radius),
            selectedIndex = -1, tolerance;
    /**
     * True while the label animation runs. It blocks taps on the marks and drags of the label.
     */
    private boolean animating = false;
    private RelativeLayout.LayoutParams labelParams;

    public SpeedSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        // load layout and draw the views
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.speed_selector, this);
        pointersView = (SpeedSelectorPointers) view.findViewById(R.id.pointers_speed);
        pointerLabel = (TextView) view.findViewById(R.id.tv_speed_pointer);
        // load attributes from inflated xml layout
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpeedSelector);
        labels = a.getTextArray(R.styleable.SpeedSelector_speedLabels);
        speedValues = a.getTextArray(R.styleable.SpeedSelector_speedValues);
        a.recycle();

        pointersView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!animating)
                    gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        pointerLabel.setOnTouchListener(new PointerTouchListener());
        // labelParams is changed in place and set back on the label each time, so the new margin
        // takes effect.
        labelParams = (LayoutParams) pointerLabel.getLayoutParams();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log(logTag, "onSizeChanged  " + w + "  " + h + "   " + oldw + "   " + oldh + "  " + backgroundRadius + "  " + pointerRadius);
        if (w > 0 && h > 0) {
            // Needs at least two labels. For example, w 600, backgroundRadius 30 and 5 labels give
            // a gap of 540/4 = 135, marks at 30, 165, 300, 435 and 570, and tolerance 67. The last
            // mark is pinned to w - 30 whatever the rounding.
            pointerPositions = new int[labels.length];
            pointerPositions[0] = backgroundRadius;
            pointerPositions[labels.length - 1] = w - backgroundRadius;
            int range = (w - backgroundRadius * 2) / (labels.length - 1);
            tolerance = range / 2;

            for (int i = 1; i < labels.length - 1; i++) {
                pointerPositions[i] = pointerPositions[0] + range * i;
            }
            pointersView.setmPointerPos(pointerPositions);

            // Only the first valid size pass sets the default, without animation. This needs at
            // least three labels.
            if (selectedIndex == -1) {
                // 中点选中
                selectSpeed(2, true, false);
            }
        }
    }

    public void selectSpeed(int index, boolean updateLabels, boolean smooth) {
        // Reselecting the current index does nothing, so the listener hears only real changes.
        if (selectedIndex != index) {
            selectedIndex = index;

            pointerLabel.setText(labels[selectedIndex]);
            if (speedListener != null)
                speedListener.onSpeedChanged(Float.valueOf((String) speedValues[selectedIndex]));

            if (updateLabels) {
                if (smooth)
                    animatePointer(true);
                else {
                    // Places the label's left edge pointerRadius before the mark, the inverse of
                    // the markX calculation in movePointer.
                    labelParams.leftMargin = pointerPositions[selectedIndex] - pointerRadius;
                    pointerLabel.setLayoutParams(labelParams);
                }
            }
        }
    }

    private void movePointer(float diffX) {
        int leftMargin = labelParams.leftMargin + Math.round(diffX),
                minLeftMargin = pointerPositions[0] - pointerRadius,
                maxLeftMargin = pointerPositions[speedValues.length - 1] - pointerRadius;

        // Keeps the label between the first and last marks.
        leftMargin = Math.min(Math.max(leftMargin, minLeftMargin), maxLeftMargin);
        labelParams.leftMargin = leftMargin;
        pointerLabel.setLayoutParams(labelParams);

        // markX is the label's centre, and matching uses strict bounds. For example, with marks
        // 165 and 300 and tolerance 67, a markX of 232 matches neither, so the selection stays as
        // it was.
        int markX = pointerRadius + leftMargin;
        for (int i = 0; i < speedValues.length; i++) {
            if (markX > pointerPositions[i] - tolerance
                    && markX < pointerPositions[i] + tolerance) {
                selectSpeed(i, false, false);
                break;
            }
        }
    }

    private void animatePointer(boolean byClick) {
        // Distance between the current margin and the margin that puts the label on the selected
        // mark.
        int diff = Math.abs(labelParams.leftMargin - pointerPositions[selectedIndex] + pointerRadius);
        // Taps always take 600 ms, while a drag release scales with distance. For example, 90 px
        // gives 90/0.45 = 200 ms.
        int duration = byClick ? 600 : (int) (diff / 0.45f);
        // When the label is already aligned, no animator is created and animating stays false.
        if (diff != 0) {
            ValueAnimator pointerAnimator = ValueAnimator.ofInt(labelParams.leftMargin, pointerPositions[selectedIndex] - pointerRadius);
            pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currValue = (Integer) animation.getAnimatedValue();
                    labelParams.leftMargin = currValue;
                    pointerLabel.setLayoutParams(labelParams);
                }
            });
            pointerAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    // Resets the label text to the final selection once the movement ends.
                    pointerLabel.setText(labels[selectedIndex]);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            pointerAnimator.setDuration(duration);
            animating = true;
            pointerAnimator.start();
        }
    }

    /**
     * Handles taps on the marks strip, using inclusive bounds of ±tolerance around each mark. A
     * tap between those ranges selects nothing.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int tappedX = (int) e.getX();
            for (int i = 0; i < speedValues.length; i++) {
                // tapped close to a pointer
                if (tappedX >= pointerPositions[i] - tolerance
                        && tappedX <= pointerPositions[i] + tolerance) {
                    selectSpeed(i, true, true);
                    break;
                }
            }
            return true;
        }
    });

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (animating) return;
        }
    };

    public void setSpeedListener(OnSpeedChangeListener listener) {
        this.speedListener = listener;
    }

    public interface OnSpeedChangeListener {
        void onSpeedChanged(float speed);
    }

    public class PointerTouchListener implements OnTouchListener {
        private float lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes touches during an animation so that a drag cannot fight the animator.
            if (animating) return true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Releasing the label snaps it onto the mark of the last selection that
                    // movePointer made.
                    animatePointer(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePointer(event.getRawX() - lastX);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
            }
            return true;
        }
    }
}
