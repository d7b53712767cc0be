/*
 * Draws a progress ring as two stroked arcs inside the view's bounds, one for the done part and
 * one for the rest, with an optional centred percentage label. Each setter stores its value in a
 * field or paint and calls invalidate, so onDraw picks up the new state on the next frame.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from a starting angle with a progress of 0 to 100, with the
 * percentage in the middle when the text is shown.
 */
public class CircleProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private int startingDegree;
    private boolean showText = true;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density turns the default sizes into pixels: 3 dp strokes and 12 dp text.
        float density = getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        setFinishedStrokeWidth(3 * density);
        setUnfinishedStrokeWidth(3 * density);
        finishedPaint.setColor(Color.WHITE);
        unfinishedPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped so the sweep stays within 0..360: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * In drawArc degrees, where 0 points right and angles grow clockwise.
     */
    public void setStartingDegree(int startingDegree) {
        this.startingDegree = startingDegree;
        invalidate();
    }

    public void setFinishedStrokeWidth(float width) {
        finishedPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        unfinishedPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedPaint.setColor(color);
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedPaint.setColor(color);
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by half the thicker stroke so neither stroke is clipped at the view's
        // edge.
        float inset = Math.max(finishedPaint.getStrokeWidth(), unfinishedPaint.getStrokeWidth()) / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // For example, progress 25 gives a sweep of 90; the unfinished arc then starts 90° past
        // startingDegree and covers the remaining 270°.
        float sweep = progress * 360f / 100;
        canvas.drawArc(ring, startingDegree + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(ring, startingDegree, sweep, false, finishedPaint);
        if (showText) {
            // ascent is negative, so subtracting ascent plus descent and halving puts the baseline
            // where the glyphs sit vertically centred.
            canvas.drawText(progress + "%", getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
        }
    }
}
