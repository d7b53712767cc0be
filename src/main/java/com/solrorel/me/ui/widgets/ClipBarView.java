/*
 * Lets the user choose a time window inside a clip of known length by dragging a selection bar
 * drawn across the view. setRange supplies the total length and the allowed window lengths in
 * milliseconds, and onSizeChanged supplies the pixel size. Once both are known, initHighlightView
 * builds a CropOverlay over the width minus a padding strip at each end and fixes the scale
 * between milliseconds and pixels. Touches go to the overlay as a move or a resize drag. Every
 * redraw converts the overlay's left and right offsets back to milliseconds for the
 * RangeChangedListener.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;

public class ClipBarView extends View {

    private long duration = 0;
    private long minClipDuration = 0;
    private long maxClipDuration = 0;
    private Drawable selectBarDrawable = getResources().getDrawable(R.drawable.timeline_select_bar);
    private long startClipDuration = 10000;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Width in pixels of the shaded strip at each end, 20dp converted in the constructor; the
     * selectable track lies between the two strips.
     */
    private int padding;
    private CropOverlay highlightView;
    private int unusedValue = 0;
    private final Paint highlightPaint = new Paint();
    /**
     * Both scale factors are set together in initHighlightView and stay zero until an overlay has
     * been built.
     */
    private float msPerPixel;
    private float pixelsPerMs;
    private Context context;

    public ClipBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        padding = DensityUtils.dp2px(context, 20);
    }

    public int getPadding(){
        return padding;
    }
    /**
     * Stores the lengths and clamps them to the clip. Example: duration 2000 with min 3000 sets
     * min, max and start all to 2000. Duration 5000 with start 10000 sets start and max to 5000.
     * Duration 30000 with start 10000 and max 60000 caps only max, at 30000.
     */
    public void setRange(long duration, long minClipDuration, long maxClipDuration,
                         long startClipDuration) {
        this.duration = duration;
        this.minClipDuration = minClipDuration;
        this.maxClipDuration = maxClipDuration;
        this.startClipDuration = startClipDuration;
        if (duration <= this.minClipDuration) {
            this.minClipDuration = this.duration;
            this.maxClipDuration = this.duration;
            this.startClipDuration = this.duration;
        } else {
            if (duration < this.startClipDuration) {
                this.maxClipDuration = (this.startClipDuration = this.duration);
            } else if (duration < this.maxClipDuration) {
                this.maxClipDuration = duration;
            }
        }
        // Rebuilds the overlay, so any selection the user had made is replaced by a new one at the
        // start length.
        initHighlightView();
        highlightPaint.setARGB(150, 255, 255, 255);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    private void initHighlightView() {
        // Needs both a duration and a laid-out width; setRange and onSizeChanged each call this,
        // and whichever runs second builds the overlay.
        if (duration == 0 || viewWidth == 0) {
            return;
        }
        Log.d("XXX", "initHighlightView");
        highlightView = new CropOverlay(this);
        Rect highlightRect = new Rect(padding, 0, viewWidth - padding, viewHeight);
        // Example: 60000 ms over a 600 px track gives 100 ms per pixel and 0.01 px per ms, so a
        // 3000 ms minimum becomes 30 px.
        this.msPerPixel = (float) duration / (float) highlightRect.width();
        this.pixelsPerMs = highlightRect.width() / (float) duration;
        int minWidth = (int) (minClipDuration * pixelsPerMs);
        int maxWidth = (int) (maxClipDuration * pixelsPerMs);
        int startWidth = (int) (startClipDuration * pixelsPerMs);
        highlightView.initialize(highlightRect, minWidth, maxWidth, startWidth, selectBarDrawable);
        invalidate();
        highlightView.setHighlighted(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("XXX", "onSizeChanged  " + w + "  " + h + "  " + oldw + "  " + oldh);
        viewWidth = w;
        viewHeight = h;
        initHighlightView();
    }

    float lastTouchX;
    float lastTouchY;
    int hitArea;
    private int dragDelta = 0;

    // hitArea: 1 表示未点中选区, 32 表示点中选区中部（整体移动）
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (highlightView == null) {
            return super.onTouchEvent(event);
        }

        // A hit makes ACTION_DOWN return true, so the later MOVE and UP events of that gesture
        // arrive here; a miss (1) falls through to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hitArea = highlightView.hitTest(event.getX(), event.getY());
                if (hitArea != 1) {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    // The middle of the selection (32) moves the whole window; any other hit code
                    // resizes it.
                    highlightView.setMode((hitArea == 32) ? CropOverlay.DragMode.Move
                            : CropOverlay.DragMode.Grow);
                } else {
                    highlightView.setMode(CropOverlay.DragMode.None);
                }
                if (hitArea==1) {
                    break;
                }
                return true;
            case MotionEvent.ACTION_UP:
                highlightView.setMode(CropOverlay.DragMode.None);
                if (hitArea==1) {
                    break;
                }
                // Back to the miss value, so MOVE events arriving after the gesture are ignored.
                hitArea=1;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (hitArea==1) {
                    break;
                }
                // Passes only the horizontal distance since the previous event, then records the
                // new position, so each MOVE sends an increment rather than a running total.
                dragDelta = highlightView.applyDrag(hitArea, event.getX() - lastTouchX);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewHeight <= 0 || duration <= 0){
            return;
        }
        // Shades both padding strips with translucent white (alpha 150, set in setRange) to mark
        // the area outside the track.
        canvas.drawRect(new Rect(0,0,padding,viewHeight),highlightPaint);
        canvas.drawRect(new Rect(viewWidth - padding,0,viewWidth,viewHeight),highlightPaint);
        if (highlightView != null) {
            highlightView.drawCrop(canvas);
        }
        // The listener runs on every redraw, not only after a drag. Offsets of 50 and 250 px at
        // 100 ms/px report 5000 and 25000, together with the last hit code and drag increment.
        if (rangeListener != null && highlightView != null) {
            long start = (long) (highlightView.getLeftOffset() * msPerPixel);
            long end = (long) (highlightView.getRightOffset() * msPerPixel);
            rangeListener.onRangeChanged(start, end, hitArea, dragDelta);
        }
    }

    private RangeChangedListener rangeListener;

    public static interface RangeChangedListener {
        public void onRangeChanged(long start, long end, int hitArea, int dragDelta);
    }

    public void setClipBarRangeChangedListener(RangeChangedListener listener) {
        this.rangeListener = listener;
    }

}
