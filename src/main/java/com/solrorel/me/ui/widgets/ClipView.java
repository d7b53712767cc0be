/*
 * Draws a crop frame: four dark rectangles around a clear area, plus a white border on that area.
 * layoutClip derives the frame's size and margins from the view size, the top bar height and the
 * ratio, and onLayout reruns it on every layout pass. The listener is told only when the bounds
 * change. The getters expose the frame so a caller can map the crop onto the picture, and they
 * return zeros before the first layout.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The frame of a picture crop: a clear rectangle of the given height:width ratio, as wide as the
 * view allows and centred below the top bar, with the rest of the view darkened.
 */
public class ClipView extends View {

    public interface OnClipLayoutListener {
        /** The view was laid out and the frame's place is known. */
        void onClipLayout();
    }

    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double clipRatio = 1.0;
    private int customTopBarHeight;
    private int clipLeftMargin;
    private int clipTopMargin;
    private int clipWidth;
    private int clipHeight;
    private OnClipLayoutListener clipLayoutListener;

    public ClipView(Context context) {
        super(context);
        maskPaint.setColor(0xaa000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** height / width of the frame. */
    public void setClipRatio(double clipRatio) {
        // Takes effect only at the next layoutClip, whether it is called directly or through a
        // layout pass.
        this.clipRatio = clipRatio;
    }

    public void setCustomTopBarHeight(int customTopBarHeight) {
        this.customTopBarHeight = customTopBarHeight;
    }

    public int getCustomTopBarHeight() {
        return customTopBarHeight;
    }

    public void setOnClipLayoutListener(OnClipLayoutListener listener) {
        clipLayoutListener = listener;
    }

    /** Works out the frame from the view's size. */
    public void layoutClip() {
        // Space left below the top bar, in which the frame is centred.
        int height = getHeight() - customTopBarHeight;
        clipWidth = getWidth();
        // Width-first fit. For a 1080x1920 view with a 120 px bar and ratio 1.0, the frame is
        // 1080x1080 at top margin 120 + 360 = 480. With ratio 2.0, 2160 exceeds 1800, so the frame
        // becomes 900x1800 with left margin 90 and top margin 120.
        clipHeight = (int) (clipWidth * clipRatio);
        if (clipHeight > height) {
            clipHeight = height;
            clipWidth = (int) (clipHeight / clipRatio);
        }
        clipLeftMargin = (getWidth() - clipWidth) / 2;
        clipTopMargin = customTopBarHeight + (height - clipHeight) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutClip();
        // layoutClip runs on every pass, but the listener fires only when the bounds changed.
        if (changed && clipLayoutListener != null) {
            clipLayoutListener.onClipLayout();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int right = clipLeftMargin + clipWidth, bottom = clipTopMargin + clipHeight;
        // The top and bottom strips span the full width, and the left and right strips fill only
        // the frame's height, so no area is darkened twice.
        canvas.drawRect(0, 0, getWidth(), clipTopMargin, maskPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, clipTopMargin, clipLeftMargin, bottom, maskPaint);
        canvas.drawRect(right, clipTopMargin, getWidth(), bottom, maskPaint);
        canvas.drawRect(clipLeftMargin, clipTopMargin, right, bottom, borderPaint);
    }

    public int getClipLeftMargin() {
        return clipLeftMargin;
    }

    public int getClipTopMargin() {
        return clipTopMargin;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }
}
