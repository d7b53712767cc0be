/*
 * Moves itself between the activity's decor view and that view's first child, then lets a
 * ViewDragHelper drag the child to the right from the left edge. Touches go to the helper only
 * while the gesture is on and content exists, so attachToActivity must run before any drag. On
 * release the helper settles the content at 0 or at full width, moved on each animation frame by
 * settle. Each position change records contentLeft and scrollPercent, redraws a fading scrim left
 * of the content, and finishes the activity once the content reaches full width.
 */
package com.solrorel.me.ui.widgets.swipe;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Wraps an activity's content so that a drag from the left edge slides it to the right; let go
 * past a third of the width (or flung), it slides out and the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * With a width of 1080, letting go at 400 (0.37) finishes, and letting go at 300 (0.28) slides
     * back unless moving right.
     */
    private static final float FINISH_FRACTION = 0.3f;
    private static final int SCRIM_COLOR = 0x99000000;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View content;
    /**
     * Kept so that onLayout can put back the drag offset, which a relayout would otherwise reset
     * to 0.
     */
    private int contentLeft;
    private float scrollPercent;
    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Puts this layout between the activity's window and its content. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The window background moves onto the content so that it slides with it; an unset
        // attribute gives 0, which clears the content's background.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        // The child must leave the decor first, since a view can have only one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    /** Slides the content out to the right, which finishes the activity. */
    public void scrollToFinish() {
        dragHelper.smoothSlideViewTo(content, content.getWidth(), 0);
        // The slide ends at full width, where onViewPositionChanged finishes the activity.
        postOnAnimation(settle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableGesture && content != null && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || content == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to the helper.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (content != null) {
            // Shifts by the difference: contentLeft 400 with the child laid out at 0 moves it 400
            // right.
            content.offsetLeftAndRight(contentLeft - content.getLeft());
        }
    }

    /** Moves the content on, frame by frame, until it has settled. */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // Reposts itself while the helper reports the view still moving.
            if (dragHelper.continueSettling(true)) {
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == content && scrollPercent > 0) {
            // Alpha 0x99 (153) fades with the drag: at half way it is 76, at full width 0, drawn
            // only on the strip left of the content.
            int alpha = (int) ((SCRIM_COLOR >>> 24) * (1 - scrollPercent));
            canvas.save();
            canvas.clipRect(0, 0, child.getLeft(), getHeight());
            canvas.drawColor(alpha << 24 | (SCRIM_COLOR & 0xffffff));
            canvas.restore();
        }
        return result;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content can be dragged, and only by a pointer that touched the left edge.
            return child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return child.getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between its start and one full width to the right.
            return Math.max(0, Math.min(left, child.getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            scrollPercent = (float) left / changedView.getWidth();
            invalidate();
            // isFinishing stops a second finish when full width is reported more than once; the
            // exit animation is dropped because the content has already slid away.
            if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // Any rightward speed finishes even after a short drag; a release past 0.3 finishes
            // even when moving left.
            boolean finish = xvel > 0 || scrollPercent > FINISH_FRACTION;
            dragHelper.settleCapturedViewAt(finish ? width : 0, 0);
            postOnAnimation(settle);
        }
    }
}
