/*
 * Draws diagonal stripes shaded from a resource color at the top to transparent at the bottom, and
 * shifts them left while visible. show makes the view visible and starts a self-repeating handler
 * message that moves the stripe offset and redraws every 50 ms. hide makes the view gone and
 * removes the pending message. Every constructor runs the same setup.
 */
package com.solrorel.me.ui.widgets.live;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;

import java.lang.ref.WeakReference;

/**
 * 直播流畅度指示器
 */
public class LiveUnfluentView extends FrameLayout {

    private AnimHandler handler;
    private int stripeWidth;
    private float strokeWidth = 0;
    private Paint paint;
    private LinearGradient gradient;
    private int stripeOffset = 1;
    private int scrollStep;

    public LiveUnfluentView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LiveUnfluentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveUnfluentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveUnfluentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // A FrameLayout skips onDraw unless told otherwise; the stripes are drawn there.
        setWillNotDraw(false);
        handler = new AnimHandler(this);
        stripeWidth = DensityUtils.dp2px(context, 20);
        strokeWidth = DensityUtils.dp2px(context, 10);
        scrollStep = DensityUtils.dp2px(getContext(), 2);
        paint = new Paint();
        stripeOffset = stripeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Built once, from the canvas height at the first draw; later size changes keep this
        // gradient.
        if (gradient == null) {
            int centerColor = getContext().getResources().getColor(R.color.c_20000000);
            gradient = new LinearGradient(0, 0, 0, canvas.getHeight(), centerColor, Color.TRANSPARENT, Shader.TileMode.CLAMP);
            paint.setShader(gradient);
        }
        // Example: a width of 400 px with a 40 px stripeWidth gives 20, so the loop draws 19
        // lines.
        int lineCount = (int) (2 * canvas.getWidth() * 1.0 / stripeWidth);
        float start = stripeOffset;
        // With a 10 px stroke this is about 8.66 px left and 5 px up for both end points.
        float xOffset = (float) (strokeWidth * Math.sin(Math.toRadians(60)));
        float yOffset = (float) (strokeWidth * Math.sin(Math.toRadians(30)));
        for (int i = 1; i < lineCount; i++) {
            float sx = start - xOffset;
            float sy = -yOffset;
            float ex = 0 - xOffset;
            double angle = Math.toRadians(30);
            // Before the shift, a line starting at x = start on the top edge ends on the left edge
            // at y = 2·start, since 1/sin 30° = 2. The int cast drops the fraction.
            float ey = (int) (start * 1.0 / Math.sin(angle)) - yOffset;
            canvas.drawLine(sx, sy, ex, ey, paint);
            start += stripeWidth;
        }
    }

    /**
     * Holds the view only weakly, so queued messages do not keep the view reachable; message 101
     * is the only one acted on.
     */
    private static class AnimHandler extends Handler {

        private WeakReference<LiveUnfluentView> viewRef;

        private AnimHandler(LiveUnfluentView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            LiveUnfluentView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    case 101:
                        view.scrollStripes();
                        break;
                }
            }
        }
    }

    /**
     * Each tick moves the stripes left by scrollStep and queues the next tick, so the loop runs
     * until hide removes the message. Example in dp: 20, 18, … 0, then -2 wraps back to 20.
     */
    private void scrollStripes() {
        stripeOffset -= scrollStep;
        if (stripeOffset < 0) {
            stripeOffset = stripeWidth;
        }
        invalidate();
        handler.sendEmptyMessageDelayed(101, 50);
    }

    /**
     * Removing first stops a second show from starting a parallel loop.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (handler != null) {
            handler.removeMessages(101);
            handler.sendEmptyMessage(101);
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (handler != null) {
            handler.removeMessages(101);
        }
    }
}
