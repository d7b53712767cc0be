/*
 * Draws a turning fan of 36 ten-degree wedges around a circle centred on the view's bottom-right
 * corner, alternately filled with a translucent colour and left invisible. start posts a message
 * to a main-looper Handler that adds 5 degrees to offsetAngle, redraws and reposts itself every 50
 * ms, about 100 degrees a second, until stop removes the pending message. onMeasure stores the
 * spec sizes that drawArc uses for the circle.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.solrorel.me.tools.Logger;

public class RoundBgView extends AppCompatImageView {
    private RectF rectF;
    /**
     * Thirty-six wedges of 10 degrees cover the full 360.
     */
    private static final int childMenuSize = 36;//扇形的数量
    private static final float childAngle = 10;//每个扇形的角度
    private Paint paint;
    private float offsetAngle = 0.0f;
    private int parentWidth, parentHeight;
    private int selectId = -1;

    private final int ROTATION = 100;
    /**
     * Messages are handled on the main thread, so invalidate can be called here directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == ROTATION) {
                Logger.log("RoundBgView","offsetAngle:" + offsetAngle);
                offsetAngle = offsetAngle + 5;
                invalidate();
                sendEmptyMessageDelayed(ROTATION, 50);
            }
        }
    };

    public RoundBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);//去除锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are the sizes offered by the parent's specs, read before super measures, so they
        // can differ from the final measured size.
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);//获取宽度
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);//获得高度
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void start() {
        handler.sendEmptyMessage(ROTATION);
    }

    public void stop() {
        handler.removeMessages(ROTATION);
    }

    //绘制圆弧
    private void drawArc(Canvas canvas) {
        // The radius is the view's diagonal, so a circle centred on the bottom-right corner
        // reaches the top-left one: 300 by 400 gives 500.
        float r = (float) Math.sqrt(parentWidth * parentWidth + parentHeight * parentHeight);
        // Square whose centre is (parentWidth, parentHeight): its left is width minus r and its
        // right is width plus r.
        rectF = new RectF(parentWidth - r, parentHeight - r, parentWidth + r, parentHeight + r);
        for (int i = 0; i < childMenuSize; i++) {
            // Even wedges are filled. Odd ones are stroked in transparent and show nothing, which
            // gives the striped look.
            if (i % 2 == 0) {
                paint.setColor(Color.parseColor("#19f26068"));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawArc(rectF, offsetAngle + i * childAngle, childAngle, true, paint);
            } else {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(rectF, offsetAngle + i * childAngle, childAngle, true, paint);

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        drawArc(canvas);

    }
}
