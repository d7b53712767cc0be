package com.solrorel.me.ui.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.solrorel.me.tools.DensityUtils;

/**
 * Horizontal crop window drawn over a host view. It can be moved, or resized by its left or right
 * edge, and is always kept inside bounds with a width between minWidth and maxWidth. initialize
 * must run before drawing or any touch call.
 */
public class CropOverlay {
    View view;
    boolean highlighted;
    boolean hidden;
    private Rect bounds;
    Rect cropRect;
    RectF cropRectF;
    float minWidth;
    float maxWidth;
    private Drawable handleDrawable;
    private int handleHalfWidth;
    private int handleHalfHeight;
    /**
     * The default of 60 is replaced in the constructor by 25dp converted to pixels.
     */
    private int touchTolerance = 60;

    public CropOverlay(View view) {
        this.view = view;

        // Set software rendering for the View above API 11.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            this.view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        touchTolerance = DensityUtils.dp2px(view.getContext(), 25);
    }

    private void afterInit() {

    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Drag mode of the overlay
     */
    enum DragMode {
        None,
        Move,
        Grow,
    }

    private DragMode dragMode = DragMode.None;

    // Colors
    private final Paint highlightPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * Draws the crop overlay
     */
    protected void drawCrop(Canvas canvas) {

        // When highlighted, the regions outside the crop are shaded and a grip handle is drawn on
        // each vertical edge. Otherwise only a black border is drawn.
        if (hidden) return;

        if (!isHighlighted()) {

            borderPaint.setColor(Color.BLACK);
            // Draw rectangle around crop area
            canvas.drawRect(cropRect, borderPaint);
        } else {

            borderPaint.setColor(0xff121318);

            // Shade crop area
            if (cropRect.left > bounds.left)
                canvas.drawRect(
                        new Rect(bounds.left, bounds.top, cropRect.left, bounds.bottom),
                        isHighlighted() ? highlightPaint : fillPaint);
            if (cropRect.right < bounds.right)
                canvas.drawRect(
                        new Rect(cropRect.right, bounds.top, bounds.right, bounds.bottom),
                        isHighlighted() ? highlightPaint : fillPaint);

            // Draw rectangle around crop area
            canvas.drawRect(cropRect, borderPaint);

            // Draw handles for moving/sizing the crop area
            int left = cropRect.left;
            int right = cropRect.right;
            int top = cropRect.top;
            int bottom = cropRect.bottom;

            int xMid = cropRect.left + (cropRect.right - cropRect.left) * 1 / 2;
            int yMid = cropRect.top + (cropRect.bottom - cropRect.top) / 2;

            // Each handle spans the full crop height and is centred on its edge, using half the
            // handle drawable's intrinsic width.
            handleDrawable.setBounds(left - handleHalfWidth, top, left + handleHalfWidth, bottom);
            handleDrawable.draw(canvas);
            handleDrawable.setBounds(right - handleHalfWidth, top, right + handleHalfWidth, bottom);
            handleDrawable.draw(canvas);
        }
    }

    /**
     * Changes the drag mode of the crop overlay
     */
    public void setMode(DragMode mode) {
        if (mode != dragMode) {
            dragMode = mode;
            view.invalidate();
        }
    }

    /**
     * Analyses touch input and finds the corresponding position on the crop
     *
     * @return positions mask (2 left edge, 4 right edge)
     */
    public int hitTest(float x, float y) {

        Rect rect = currentRect();

        // See if we are near the crop vertically and horizontally
        boolean verticalCheck = y >= rect.top - touchTolerance && y < rect.bottom + touchTolerance;
        boolean horizCheck = x >= rect.left - touchTolerance && x < rect.right + touchTolerance;

        int result = 1;

        if (Math.abs(rect.left - x) < touchTolerance && verticalCheck) {
            result |= 2;
        }

        if (Math.abs(rect.right - x) < touchTolerance && verticalCheck) {
            // Check if both left and right are hit
            if ((result & 2) > 0) {
                // Both are hit, check how close to each
                if ((Math.abs(rect.left - x) - Math.abs(rect.right - x)) > 0)
                    // Right is closest, don't do left
                    result = 4;
                else
                    // Left is closest, don't do right
                    result = 2;
            } else
                result |= 4;
        }

        return result;
    }

    /**
     * Applies drag onto the overlay depending on the flags
     * (1 nothing, 32 move, otherwise resize by the edge bits 2 and 4)
     *
     * @param flags drag flags
     * @param delta screen delta
     * @return the result of the resize, 0 if nothing was resized
     */
    int applyDrag(int flags, float delta) {

        int result = 0;

        if (flags == 1)
            // Do nothing
            ;
        else if (flags == 32) {
            this.moveCrop(delta, 0);
        } else {

            float screenDelta = delta;

            // Only edge bits 2 and 4 allow resizing. Bit 2 moves the left edge; otherwise the
            // right edge is moved.
            float horizDelta = (flags & 6) == 0 ? 0 : screenDelta;
            result = this.resizeCrop(horizDelta, (flags & 2) != 0);
        }

        return result;
    }

    /**
     * Moves the cropping area, keeping it within bounds
     */
    void moveCrop(float horizDelta, float vertDelta) {

        // Adjust origin and end
        cropRectF.offset(horizDelta, vertDelta);
        // Pushes the rectangle back inside bounds, first on the left and top, then on the right
        // and bottom. Its size is unchanged.
        cropRectF.offset(
                Math.max(0, this.bounds.left - cropRectF.left),
                Math.max(0, this.bounds.top - cropRectF.top));
        cropRectF.offset(
                Math.min(0, this.bounds.right - cropRectF.right),
                Math.min(0, this.bounds.bottom - cropRectF.bottom));

        cropRect = currentRect();

        // Notify draw method
        view.invalidate();
    }

    /**
     * Resizes the crop area
     *
     * @param horizDelta horizontal delta
     * @param left       whether the left edge is moved
     * @return -1 if clamped to the minimum width, 1 if clamped to the maximum width, else 0
     */
    int resizeCrop(float horizDelta, boolean left) {

        // Adjust origin and end
        int result = -1;

        RectF newRect = new RectF(cropRectF);
        if (left)
            newRect.left += horizDelta;
        else
            newRect.right += horizDelta;

        if (left) {
            if (newRect.width() < minWidth) {
                newRect.left -= minWidth - newRect.width();
            } else {
                result = 0;
            }

            if (newRect.width() > maxWidth) {
                newRect.left += newRect.width() - maxWidth;
                result = 1;
            }
        } else {
            if (newRect.width() < minWidth) {
                newRect.right += minWidth - newRect.width();
            } else {
                result = 0;
            }

            if (newRect.width() > maxWidth) {
                newRect.right -= newRect.width() - maxWidth;
                result = 1;
            }
        }

        // Ensure within bounds
        if (newRect.left < bounds.left)
            newRect.left = bounds.left;
        if (newRect.right > bounds.right)
            newRect.right = bounds.right;

        cropRectF.set(newRect);

        cropRect = currentRect();

        // Notify draw method
        view.invalidate();

        return result;
    }

    /**
     * Returns how far this crop is to the left of the container
     */
    public int getLeftOffset() {
        return cropRect.left - bounds.left;
    }

    /**
     * Returns the offset of the crop's right edge from the container's left
     */
    public int getRightOffset() {
        return cropRect.right - bounds.left;
    }

    /**
     * Rounds the float rectangle so drawing and hit testing use pixel positions.
     */
    private Rect currentRect() {
        return new Rect(Math.round(cropRectF.left), Math.round(cropRectF.top), Math.round(cropRectF.right), Math.round(cropRectF.bottom));
    }

    /**
     * Should be called to initialize the crop overlay
     */
    public void initialize(Rect bounds, int minWidth, int maxWidth, int startWidth, Drawable handle) {

        // The crop starts flush with the left of bounds and fills the full height.
        cropRectF = new RectF(bounds.left, bounds.top, bounds.left + startWidth, bounds.bottom);
        this.bounds = bounds;
        cropRect = currentRect();

        // Set paint properties
        highlightPaint.setARGB(0x7d, 0xff, 0xff, 0xff);
        fillPaint.setARGB(0x7d, 0xff, 0xff, 0xff);
        highlightPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint.setStrokeWidth(2);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);

        dragMode = DragMode.None;

        this.minWidth = minWidth;
        this.maxWidth = maxWidth;

        handleDrawable = handle;

        handleHalfWidth = handleDrawable.getIntrinsicWidth() / 2;
        handleHalfHeight = handleDrawable.getIntrinsicHeight() / 2;

        afterInit();
    }
}
