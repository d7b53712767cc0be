/*
 * View that draws a white, anti-aliased dot at each x position it has been given, centred
 * vertically. Until setmPointerPos supplies positions, it draws nothing.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solrorel.me.tools.Logger;

public class SpeedSelectorPointers extends View {

    private String logTag = "speedselector";
    private int[] pointerPositions = null;
    private Paint paint;

    public SpeedSelectorPointers(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    public void setmPointerPos(int[] pois) {
        // Logs every entry, whatever the number of positions.
        StringBuilder sb = new StringBuilder().append(pois.length);
        for (int p : pois) sb.append("  ").append(p);
        String pos = sb.toString();
        Logger.log(logTag, "setmPointerPos   "+pos);
        // Stores the caller's array itself, so any later change the caller makes to it appears on
        // the next draw.
        pointerPositions = pois;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.log(logTag, "SpeedSelectorPointers   onDraw ");
        if (pointerPositions != null) {
            drawPointers(canvas);
        }
    }

    private void drawPointers(Canvas canvas) {
        Logger.log(logTag, "drawPointers   ");
        int markY = getHeight() / 2;
        for (int px : pointerPositions) {
            // The dot radius is a fixed 8 pixels, not scaled by screen density.
            canvas.drawCircle(px, markY, 8, paint);
        }
    }
}
