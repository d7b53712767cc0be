package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The root of a screen whose window resizes for the soft keyboard: a height loss of more than a
 * quarter of the old height is the keyboard showing, and getting it back is the keyboard hiding.
 */
public class ResizeLayout extends FrameLayout {

    public enum SoftState {
        SHOW, HIDE
    }

    public interface SoftChangeListener {
        /** softInputHeight: the keyboard's height in pixels, 0 when it hides. */
        void onSoftChange(SoftState state, int softInputHeight);
    }

    private SoftChangeListener softListener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftListener(SoftChangeListener listener) {
        softListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh 0 is the first layout, and a width change is a rotation, not the keyboard.
        if (softListener == null || oldh == 0 || w != oldw) {
            return;
        }
        // Example: 1920 to 1200 loses 720, which is more than 480, so SHOW with 720.
        if (oldh - h > oldh / 4) {
            softListener.onSoftChange(SoftState.SHOW, oldh - h);
        } else if (h - oldh > h / 4) {
            softListener.onSoftChange(SoftState.HIDE, 0);
        }
    }
}
