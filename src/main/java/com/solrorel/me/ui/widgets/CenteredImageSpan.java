/*
 * Draws an image span whose vertical middle sits on the middle of the font's ascent-to-descent
 * band, and stretches the line's metrics so the image fits. getSize reports the width and widens
 * the metrics, and draw moves the canvas to the same centre before drawing the drawable.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan (an emoji in text) drawn centred on the middle of the text line, which grows to
 * hold it.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, Bitmap bitmap, int verticalAlignment) {
        super(context, bitmap, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            // Centre of the text band relative to the baseline. For example, ascent -30 and
            // descent 10 give -10. A 60 px image then gives top min(-30, -40) = -40 and bottom
            // max(10, 20) = 20, so the line only grows where the image overhangs the text.
            int centerY = (textMetrics.ascent + textMetrics.descent) / 2;
            fm.ascent = fm.top = Math.min(textMetrics.ascent, centerY - bounds.height() / 2);
            fm.descent = fm.bottom = Math.max(textMetrics.descent, centerY + bounds.height() / 2);
        }
        // The advance is the bounds' right edge, which equals the image width when the bounds
        // start at 0.
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
        canvas.save();
        // y is the baseline, so baseline plus the band's centre minus half the image height is the
        // image's top.
        canvas.translate(x, y + (textMetrics.ascent + textMetrics.descent) / 2 - drawable.getBounds().height() / 2);
        drawable.draw(canvas);
        canvas.restore();
    }
}
