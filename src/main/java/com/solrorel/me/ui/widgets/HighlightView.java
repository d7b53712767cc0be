package com.solrorel.me.ui.widgets;

import android.content.Context;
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
 * Horizontal-only crop selector drawn over a host view: the crop rectangle keeps the image's top
 * and bottom and only its left and right edges move or resize. setup() must run before draw,
 * getHit or any motion call, since it creates the rectangles and the handle drawable.
 */
public class HighlightView {
	
	private static final String TAG = "HighlightView";
    /**
     * View involved.将此高光视图绑定在此视图中
     */
    View mContext;
    
    @SuppressWarnings("unused")
	private int widthWidth, widthHeight;
    @SuppressWarnings("unused")
	private int mEffectiveWidth = 60;
    /**
     * show outlined.显示布局
     */
    protected void draw(Canvas canvas) {
        if (!mHidden) {
            // Draw crop frame.
            if (!hasFocus()) {
                mOutlinePaint.setColor(Color.BLACK);
                canvas.drawRect(mDrawRect, mOutlinePaint);
            } else {
                // Draw outer shadow.
                mOutlinePaint.setColor(0xff121318);
                // The area of the image outside the crop on each side is filled with the
                // translucent white focus paint; nothing is filled when the crop touches that
                // image edge.
                if (mDrawRect.left > mImageRect.left) {
                    canvas.drawRect(new Rect(mImageRect.left, mImageRect.top,
                    		mDrawRect.left, mImageRect.bottom),
                            hasFocus() ? mFocusPaint : mNoFocusPaint);
                }
                if (mDrawRect.right < mImageRect.right) {
                    canvas.drawRect(new Rect(mDrawRect.right, mImageRect.top,
                    		mImageRect.right, mImageRect.bottom),
                            hasFocus() ? mFocusPaint : mNoFocusPaint);
                }
                // Draw outline.
                canvas.drawRect(mDrawRect, mOutlinePaint);
                // Draw resize handles on the left and right edges.
                int left   = mDrawRect.left + 1;
                // Both handle centres sit one pixel right of their edges; each handle is 2 *
                // widthWidth wide and spans the full crop height.
                int right  = mDrawRect.right + 1;
                int bottom = mDrawRect.bottom;
                int top = mDrawRect.top;
                // Integer arithmetic: the width is multiplied by 1 before the division, so an odd
                // width rounds down, e.g. left 10, right 21 gives 15.
                int middleX = mDrawRect.left + ((mDrawRect.right - mDrawRect.left ) * 1/2);
                int middleY = mDrawRect.top + ((mDrawRect.bottom - mDrawRect.top ) / 2);
                
                mResizeDrawableWidth.setBounds(left - widthWidth, top,
                		left + widthWidth, bottom);
                mResizeDrawableWidth.draw(canvas);
                mResizeDrawableWidth.setBounds(right - widthWidth, top,
                		right + widthWidth, bottom);
                mResizeDrawableWidth.draw(canvas);
            }
        }
    }
    /**
     * move direction define.移动区域定义
     */
    public static final int GROW_NONE        = (1 << 0);
    public static final int GROW_LEFT_EDGE   = (1 << 1);
    public static final int GROW_RIGHT_EDGE  = (1 << 2);
    public static final int MOVE             = (1 << 5);
    
    /** Hidden flag. */
    boolean mHidden;
    /** Focus flag.区分获得焦点的HighlightView*/
    boolean mIsFocused;
    
    /** Paint object used to draw focus. */
    private final Paint mFocusPaint = new Paint();
    /** Paint object used to draw on-focus effect. */
    private final Paint mNoFocusPaint = new Paint();
    /** Paint object used to draw the outline. */
    private final Paint mOutlinePaint = new Paint();
    
    /** View resize dots drawable. */
    private Drawable mResizeDrawableWidth;
    		private Drawable mResizeDrawableDiagonal;
    		
    
    /**
     * Current mode.当前的模式
     */
    enum ModifyMode {
        None,
        Move,
        Grow
    }
    /**
     * private member.
     */
    private ModifyMode mMode = ModifyMode.None;
    Rect mDrawRect;
    /** Image rect. */
    private Rect mImageRect;
    RectF mCropRect;
    float mMinWidth;
    float mMaxWidth;
    
    /**
     * Constructor.构造方法
     * @param ctx The View object of hilighting
     */
    public HighlightView(View ctx) {
    	mContext = ctx;
        // The software layer is applied on API levels above 11 only.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
        	mContext.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Hit tolerance for the edge handles: 25dp converted to pixels, e.g. 75 px at density 3.0.
        mEffectiveWidth = DensityUtils.dp2px(ctx.getContext(), 25);
    }
    
    private void init(){
    	
    }
    
    public boolean hasFocus() {
        return mIsFocused;
    }
	public void setFocus(boolean b) {
		mIsFocused = b;
	}
	/**
	 * set highlighter view is invisible or visible
	 */
    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

	/**
	 * set mode
	 * 
	 * @param mode
	 */
    public void setMode(ModifyMode mode) {
        if (mode != mMode) {
            mMode = mode;
            mContext.invalidate();
        }
    }

    /**
     * Determines which edges are hit by the point at the specified input
     * coordinates.
     * 
     * @param x
     * @param y
     * @return the hit edge flags
     */
    @SuppressWarnings("unused")
	public int getHit(float x, float y) {
    	// The layout is taken from the current crop rectangle, not from mDrawRect, so a hit test
    	// stays right even if invalidate() has not been called since the last change.
    	Rect r = computeLayout();
        final int hysteresis = mEffectiveWidth;
        int retval = GROW_NONE;

        boolean verticalCheck = (y >= (r.top - hysteresis))
                && (y < (r.bottom + hysteresis));
        boolean horizontalCheck = (x >= (r.left - hysteresis))
                && (x < (r.right + hysteresis));

        // An edge counts as hit when x lies strictly within the tolerance of it and y is within
        // the tolerance band above and below the crop.
        if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if ((Math.abs(r.right - x) < hysteresis) && verticalCheck) {
            // If the crop is narrower than twice the tolerance, both edges can match. Only the
            // nearer edge is returned, and a tie goes to the left, so the result is never a
            // combined flag.
            if ((retval & GROW_LEFT_EDGE) > 0) {
                if (Math.abs(r.left - x) - Math.abs(r.right - x) > 0) {
                    retval = GROW_RIGHT_EDGE;
                } else {
                    retval = GROW_LEFT_EDGE;
                }
            } else {
                retval |= GROW_RIGHT_EDGE;
            }
        }
        // A touch inside the crop but away from both edges still returns GROW_NONE; MOVE is never
        // produced here.
        if (retval == GROW_NONE && r.contains((int) x, (int) y)) {
        }
        return retval;
    }

    
    /**
     * define the specified edge to change crop size.
     * 
     * @param edge The specified edge defined
     * @param dx The crop size change scale.
     */
    void handleMotion(int edge, float dx) {
        if (edge == GROW_NONE) {
            return;
        } else if (edge == MOVE) {
            moveBy(dx, 0);
        } else {
            // An edge value with neither the left nor the right bit becomes a zero-width change,
            // so it only re-applies the clamps.
            if (((GROW_LEFT_EDGE | GROW_RIGHT_EDGE) & edge) == 0) {
                dx = 0;
            }
            
            growBySingleEdge(dx, (edge & GROW_LEFT_EDGE) != 0);
        }
    }
    
    /**
     * Moves the cropping rectangle by (dx, dy) pixels.
     * move distance
     * @param dx Change in X coordinate.
     * @param dy Change in Y coordinate.
     */
    void moveBy(float dx, float dy) {
    	mCropRect.offset(dx, dy);
        // Put the cropping rectangle inside image rectangle.
        mCropRect.offset(
        		Math.max(0, mImageRect.left   - mCropRect.left),
                Math.max(0, mImageRect.top    - mCropRect.top));

        mCropRect.offset(
            Math.min(0, mImageRect.right  - mCropRect.right),
            Math.min(0, mImageRect.bottom - mCropRect.bottom));

        mDrawRect = computeLayout();
        mContext.invalidate();
    }

    /**
     * Grows the cropping rectangle by moving a single edge.
     * 
     * @param horizontal Change in X coordinate of the edge.
     * @param isLeft Whether the left edge is moved.
     */
    void growBySingleEdge(float horizontal, boolean isLeft) {
    	// The change is made on a copy, so mCropRect is replaced in one step only after every
    	// clamp has run.
    	RectF r = new RectF(mCropRect);
    	if (isLeft) {
    		r.left += horizontal;
        } else {
        	r.right += horizontal;
        }
        if (isLeft) {
        	// The width clamps move only the edge being dragged. For example, with min 100 and
        	// width 80 after dragging the left edge, the left edge goes back 20.
        	if (r.width() < mMinWidth) r.left -= mMinWidth - r.width();
        	if (r.width() > mMaxWidth) r.left +=  r.width() - mMaxWidth;
        }
        else {
        	if (r.width() < mMinWidth) r.right += mMinWidth - r.width();
        	if (r.width() > mMaxWidth) r.right -=  r.width() - mMaxWidth;
        }
        
        // Don't let the cropping rectangle hit the borders of the image.
        if (r.left   < mImageRect.left)   r.left   = mImageRect.left;
        if (r.right  > mImageRect.right)  r.right  = mImageRect.right;

        mCropRect.set(r);
        
        mDrawRect = computeLayout();
        mContext.invalidate();
    }
    /**
     * Grows or shrinks the crop equally on both sides by dx and ignores dy. A growth that would
     * exceed the image width is reduced so the crop just matches it, e.g. image 400, crop 300
     * gives dx 50.
     */
    void growBy1(float dx, float dy) {
    	RectF r = new RectF(mCropRect);
    	float width = r.width();
        if (dx > 0F && r.width() + 2 * dx > mImageRect.width()) {
            float change = (mImageRect.width() - width) / 2;
            dx = change;
        }
        r.inset(-dx, 0);
        
        
        // Don't let the cropping rectangle shrink too fast.
        if (r.width() < mMinWidth) {
        	r.inset(-(mMinWidth - r.width())/2.0f, 0);
        }
        // Don't let the cropping rectangle grow too fast.
        if (r.width()  > mMaxWidth) {
        	r.inset((r.width() - mMaxWidth) / 2, 0);
        }
        
        // Don't let the cropping rectangle hit the borders of the image.
        if (r.left   < mImageRect.left)   {
        	r.offset(mImageRect.left - r.left, 0);
        	
        }
        else if (r.right  > mImageRect.right)  {
        	r.offset(-(r.right - mImageRect.right), 0);
        }
        
        mCropRect.set(r);
        
        mDrawRect = computeLayout();
        mContext.invalidate();
    }

    /**
     * return crop rect
     * 
     * @return
     */
    public Rect getCropRect() {
        // The float edges are truncated here, while computeLayout rounds them, so the two
        // rectangles can differ by a pixel.
        return new Rect((int) mCropRect.left, (int) mCropRect.top,
        			    (int) mCropRect.right, (int) mCropRect.bottom);
    }
    /**
     * Both getCropLeft and getCropRigt are offsets from the image's left edge, based on the last
     * computed mDrawRect.
     */
    public int getCropLeft(){
    	return mDrawRect.left - mImageRect.left;
    }
    public int getCropRigt(){
    	return mDrawRect.right - mImageRect.left;
    }

    /**
     * return compute crop rect.
     * 
     * @return
     */
    private Rect computeLayout() {
        return new Rect(Math.round(mCropRect.left), Math.round(mCropRect.top),
                        Math.round(mCropRect.right), Math.round(mCropRect.bottom));
    }

    /**
     *  invalidate
     */
    public void invalidate() {
        mDrawRect = computeLayout();
    }

    /**
     * set some focus parameters
     * 
     * @param imageRect Image rect.
     * @param minWidth Minimum crop width in pixels.
     * @param maxWidth Maximum crop width in pixels.
     * @param defWidth Initial crop width in pixels.
     * @param res Resize handle drawable.
     */
    public void setup(Rect imageRect,int minWidth, int maxWidth, int defWidth, Drawable res) {
        
        // The initial crop starts at the image's left edge with defWidth and covers the image's
        // full height. It is not clamped to the min or max width or to the image bounds.
        mCropRect = new RectF(imageRect.left, imageRect.top, imageRect.left + defWidth, imageRect.bottom);
            
        mImageRect = imageRect;
        mDrawRect = computeLayout();
        
        mFocusPaint.setARGB(125, 255, 255, 255);
        mNoFocusPaint.setARGB(125, 255, 255, 255);
        mFocusPaint.setStyle(Paint.Style.FILL);
        mNoFocusPaint.setStyle(Paint.Style.FILL);
        
        mOutlinePaint.setStrokeWidth(4);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setAntiAlias(true);

        mMode = ModifyMode.None;
        
        mMinWidth = minWidth;
        mMaxWidth = maxWidth;
        
        // Initialize drawable of dot.
        mResizeDrawableWidth    = res;
        // The half-sizes of the drawable are used as the handle half-width in draw(). res must be
        // non-null.
        widthWidth = mResizeDrawableWidth.getIntrinsicWidth() / 2;
        widthHeight = mResizeDrawableWidth.getIntrinsicHeight() / 2;
        init();
    }
	/**
	 * dp2px.
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dp2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The + 0.5f rounds to the nearest pixel for positive values.
		return (int) (dpValue * scale + 0.5f);
	}
}
