/*
 * Image button whose background shows a pressed or normal shoot image according to its own flag,
 * which is set only through setmIsPressed, rather than following Android's touch-driven pressed
 * state.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrorel.me.R;

public class RecordDJShootButton extends ImageView {

    private boolean mIsPressed = false;

    public RecordDJShootButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The flag starts false, so the button opens with the normal background.
        setPressed();
        setClickable(true);
    }

    /**
     * Overridden so anything that reads isPressed gets the flag, not the view's touch state.
     */
    @Override
    public boolean isPressed() {
        return mIsPressed;
    }

    public void setmIsPressed(boolean mIsPressed) {
        this.mIsPressed = mIsPressed;
        setPressed();
    }

    public RecordDJShootButton(Context context) {
        this(context, null);
    }

    public RecordDJShootButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 根据Pressed状态改变resId
     */
    public void setPressed() {
        if (mIsPressed) {
            setBackgroundResource(R.drawable.recorddj_shoot_pressed);
        } else {
            setBackgroundResource(R.drawable.recorddj_shoot_normal);
        }
    }
}
