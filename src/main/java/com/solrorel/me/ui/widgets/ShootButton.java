/*
 * ImageView whose background shows a pause drawable while its own pressed flag is set and a start
 * drawable otherwise. isPressed reports that flag rather than the view's touch state, and
 * setmIsPressed changes the flag and repaints.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrorel.me.R;

public class ShootButton extends ImageView {

    private boolean pressed = false;

    public ShootButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The shorter constructors delegate here, so every construction path sets the initial
        // background and makes the view clickable.
        updateBackground();
        setClickable(true);
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    public void setmIsPressed(boolean isPressed) {
        this.pressed = isPressed;
        updateBackground();
    }


    public ShootButton(Context context) {
        this(context, null);
    }

    public ShootButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void updateBackground() {
        if (pressed)
            setBackgroundResource(R.drawable.shoot_btn_pause);
        else
            setBackgroundResource(R.drawable.shoot_btn_start);
    }

}
