/*
 * Provides a horizontal two-thumb range selector drawn over a row of random-height bars, which
 * picks a sub-range of a numeric span and prints the selected length as formatted time text. The
 * selection is held as fractions 0..1 (normalizedMin, normalizedMax) of rangeMin..rangeMax.
 * normalizedToPixel and pixelToNormalized map these fractions to screen x inside a margin of
 * thumbInset on each side, and denormalizeValue turns them back into the caller's Number type
 * through NumberType. configure must run before drawing or touch handling, because it sets the
 * range, the number type and the touch slop. Touches pick a thumb on down and move it through the
 * normalized setters, which keep a 3000-unit gap, and the results go to an OnRangeChangeListener.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.solrorel.me.MainApplication;
import com.solrorel.me.R;
import com.solrorel.me.tools.DensityUtils;
import com.solrorel.me.tools.Logger;
import com.solrorel.me.tools.TimeFormatter;

import java.math.BigDecimal;
import java.util.Random;

/**
 * T is the boxed numeric type of the range; onDraw and setNormalizedMaxValue cast selected values
 * to Integer, so in practice T must be Integer for those paths to complete.
 */
public class MusicRangeSeekBar<T extends Number> extends View {

    /**
     * Shared by every text draw; configure resets it, and drawDurationText then changes its
     * colour, size and typeface for all later draws.
     */
    private final Paint                textPaint;
    /**
     * Each bitmap is decoded in an instance initializer using the static decodeOptions. The plain
     * bitmaps supply the source rectangle and height, while the Alt copies, decoded from the same
     * drawables, are the ones drawn.
     */
    private final Bitmap               leftThumbBitmap;
    private final Bitmap               rightThumbBitmap;
    private final Bitmap               leftThumbBitmapAlt;
    private final Bitmap               rightThumbBitmapAlt;
    private final int                  thumbSizePx;
    private final float                thumbHalfWidth;
    /**
     * Half of 20dp; trackHalfHeight is derived from it.
     */
    private final float                thumbHalfHeight;
    private final float                thumbWidth;
    /**
     * This is 5% of thumbHalfHeight (about 0.5dp for 10dp), and onDraw uses it as the full
     * thickness of the track rectangle.
     */
    private final float                trackHalfHeight;
    /**
     * This is 36dp minus 4dp, so 32dp in pixels. It is the margin on each side of the usable
     * track: fraction 0 maps to x = thumbInset and fraction 1 maps to width - thumbInset.
     */
    private final float                thumbInset;
    /**
     * X position of the active pointer when it went down or took over, used as the reference point
     * for the touch-slop check in ACTION_MOVE.
     */
    private       float                lastTouchX;
    /**
     * Replaced with a real id on ACTION_DOWN and ACTION_POINTER_DOWN, and handed over to another
     * pointer in onSecondaryPointerUp.
     */
    private       int                  activePointerId  = 255; // id of the active pointer
    /**
     * Filled only by initTouchSlop from configure; until then it is 0, so any movement past the
     * down point starts a drag.
     */
    private       int                  touchSlop;
    /**
     * Set and cleared only through onDragStart and onDragStop; it tells ACTION_MOVE and ACTION_UP
     * whether the slop was already crossed.
     */
    private       boolean              isDragging;

    // configuration attribute
    private T            absoluteMinValue;
    private T            absoluteMaxValue;
    /**
     * Chosen from the runtime class of the min passed to configure; it decides which boxed type
     * denormalizeValue returns.
     */
    private NumberType   numberType;

    /**
     * Double copies of the absolute bounds; all normalization and denormalization math uses these
     * values rather than the boxed ones.
     */
    private double       rangeMin;
    private double             rangeMax;
    /**
     * Fractions of the span for the two thumbs. onSaveInstanceState saves them and
     * onRestoreInstanceState restores them.
     */
    private double             normalizedMin   = 0d;
    private double             normalizedMax   = 1d;

    /**
     * The thumb grabbed by the current gesture; it is null between gestures and is cleared on
     * ACTION_UP.
     */
    private Thumb              pressedThumb    = null;
    private boolean            notifyWhileDragging = true;

    private MusicRangeSeekBar.OnRangeChangeListener<T> listener;

    /**
     * Reused on every thumb draw so that onDraw allocates no rectangles for the thumbs.
     */
    private Rect srcRect = new Rect();
    private RectF destRect = new RectF();
    /**
     * Static, so it is shared by every instance; each configure call replaces it with fresh
     * default options.
     */
    private static BitmapFactory.Options decodeOptions;
    private final RectF trackRect         = new RectF();
    private final Paint rectPaint         = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set while a bar background has been drawn and the handler has not yet run; while it is set,
     * drawMusicBackground skips drawing and dragging moves are not applied.
     */
    private boolean     isDrawingMusicBg  = false;
    /**
     * Maps a bar index to its height, so the random bars keep the same shape across redraws.
     */
    private SparseArray<Float> barHeightCache = new SparseArray<>();

    /**
     * Colour string used for bars inside the selection; setIsEdit switches it.
     */
    private String bgColor = "#c8c8c8";

    private final int MESSAGE_HIDE = 1001;

    /**
     * Playback position in the same units as the range; when it is null or not positive, the
     * progress marker is not drawn.
     */
    private T progressValue;

    /**
     * All three constructors only delegate to the superclass; the instance initializers below run
     * first for each of them and set the final fields.
     */
    public MusicRangeSeekBar(Context context) {

        super(context);
    }

    public MusicRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    {
        // Sizes come from the application context through dp2px, so they depend on screen density
        // and not on the passed context.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        thumbSizePx = DensityUtils.dp2px(MainApplication.getAppContext(), 36);

        thumbWidth = DensityUtils.dp2px(MainApplication.getAppContext(), 36);
        thumbHalfWidth   = 0.5f * thumbWidth;
        thumbHalfHeight  = 0.5f * DensityUtils.dp2px(MainApplication.getAppContext(), 20);
        trackHalfHeight  = 0.05f * thumbHalfHeight;
        thumbInset   = (thumbWidth - DensityUtils.dp2px(MainApplication.getAppContext(), 4));
    }
    {
        // decodeOptions is static and is only set by configure, so views built before any
        // configure call decode with whatever value it has at that moment.
        leftThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music_cut_left, decodeOptions);

        rightThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music_cut_right, decodeOptions);

        leftThumbBitmapAlt = BitmapFactory.decodeResource(getResources(), R.drawable.music_cut_left, decodeOptions);

        rightThumbBitmapAlt = BitmapFactory.decodeResource(getResources(), R.drawable.music_cut_right, decodeOptions);

    }

    /**
     * Must be called before the first draw or touch. It leaves normalizedMin and normalizedMax as
     * they are, unlike resetRange. An unsupported Number class makes forNumber throw
     * IllegalArgumentException.
     */
    public void configure(T min, T max, Context context) throws IllegalArgumentException {
        decodeOptions = new BitmapFactory.Options();
        absoluteMinValue = min;
        absoluteMaxValue = max;
        rangeMin=min.doubleValue();
        rangeMax=max.doubleValue();
        numberType = NumberType.forNumber(min);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // reset clears all flags and settings, so antialiasing, colour, size and alignment are
        // applied again afterwards.
        textPaint.reset();
        textPaint.setColor(getResources().getColor(R.color.textcolor_999));
        textPaint.setAntiAlias(true);

        textPaint.setTextSize(DensityUtils.dp2px(MainApplication.getAppContext(), 15));

        textPaint.setTextAlign(Paint.Align.CENTER);

        initTouchSlop();
    }


    /**
     * Maps a value to its fraction of the span. For example, with a range of 0..60000, the value
     * 15000 gives 0.25. The result is not clamped, and a zero-width span returns 0 instead of
     * dividing by zero.
     */
    private double normalizeValue(T value) {
        return 0 != rangeMax - rangeMin
                    ? (value.doubleValue() - rangeMin) / (rangeMax - rangeMin)
                    : 0;
    }

    /**
     * Places the left bitmap so that it hangs left of the min position. Its right edge sits 6dp
     * past screenCoord, its top is fixed at 2dp, and its drawn height is the bitmap's own pixel
     * height.
     */
    private void drawLeftThumb(float screenCoord, boolean pressed, Canvas canvas) {

        Bitmap buttonToDraw = leftThumbBitmapAlt;


        // At density 1 with screenCoord 100, this gives 100 - 36 + 6 = 70, so the bitmap covers x
        // 70..106.
        float btnLeft   = screenCoord - thumbWidth + DensityUtils.dp2px(getContext(), 6);
        float btnTop    = ((float) getHeight()) * 0.5f - thumbHalfHeight;


        srcRect.left   = 0;
        srcRect.top    = 0;
        srcRect.right  = leftThumbBitmap.getWidth();
        srcRect.bottom = leftThumbBitmap.getHeight();

        destRect.left   = btnLeft;
        destRect.top    = DensityUtils.dp2px(getContext(), 2);
        destRect.right  = btnLeft + thumbWidth;
        destRect.bottom = DensityUtils.dp2px(getContext(), 2) + leftThumbBitmap.getHeight();

        canvas.drawBitmap(buttonToDraw, srcRect, destRect, rectPaint);

    }

    /**
     * A touch hits the max thumb only if it lies from the thumb's x up to thumbWidth to the right
     * of it, which matches the right bitmap being drawn on that side.
     */
    private boolean isTouchingMaxThumb(float touchX, double normalThumbValue){
        if((Math.abs(touchX - normalizedToPixel(normalThumbValue)) <= thumbWidth) && touchX - normalizedToPixel(normalThumbValue) >= 0){
            return true;
        }else {
            return false;
        }
    }
    /**
     * A touch hits the min thumb only if it lies from the thumb's x up to thumbWidth to the left
     * of it, which mirrors the max-thumb test.
     */
    private boolean isTouchingMinThumb(float touchX, double normalThumbValue){
        if((Math.abs(touchX - normalizedToPixel(normalThumbValue)) <= thumbWidth) && touchX - normalizedToPixel(normalThumbValue) <= 0){
            return true;
        }else {
            return false;
        }
    }
    /**
     * The right bitmap starts 6dp left of screenCoord, and its bottom edge sits 2dp above the
     * bottom of the view.
     */
    private void drawRightThumb(float screenCoord, boolean pressed, Canvas canvas) {
        Bitmap buttonToDraw = rightThumbBitmapAlt;


        float btnLeft   = screenCoord - DensityUtils.dp2px(getContext(), 6);
        float btnTop    = ((float) getHeight()) - DensityUtils.dp2px(getContext(), 2);


        srcRect.left   = 0;
        srcRect.top    = 0;
        srcRect.right  = rightThumbBitmap.getWidth();
        srcRect.bottom = rightThumbBitmap.getHeight();

        destRect.left   = btnLeft;
        destRect.top    = btnTop - rightThumbBitmap.getHeight();
        destRect.right  = btnLeft + thumbWidth;
        destRect.bottom = btnTop ;

        canvas.drawBitmap(buttonToDraw, srcRect, destRect, rectPaint);

    }



    /**
     * Example: with an INTEGER range of 0..60000, the fraction 0.25 gives 15000.0, which convert
     * turns into Integer 15000; any fractional part is truncated.
     */
    @SuppressWarnings("unchecked")
    private T denormalizeValue(double normalized) {
        return (T) numberType.convert(rangeMin + (rangeMax - rangeMin) * normalized);
    }

    /**
     * Example: with width 400 and inset 32, the result is 32 + n * 336, so n = 0.5 maps to x =
     * 200.
     */
    private float normalizedToPixel(double normalizedValue) {
        return (float) (thumbInset + (normalizedValue * (getWidth() - 2 * (thumbInset))));
    }

    //////////////////////////////////////////////////////////////////////////
    // Touch handling

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Returns null when the touch is outside both hit zones; ACTION_DOWN then passes the event to
     * super and no drag starts.
     */
    private Thumb getPressedThumb(float touchX) {
        Thumb pressedThumb = null;

        boolean isTouchingMin = isTouchingMinThumb(touchX, normalizedMin);
        boolean isTouchingMax = isTouchingMaxThumb(touchX, normalizedMax);
        if (isTouchingMin && isTouchingMax) {
            // Both zones can match only when the max pixel is not right of the min pixel. In that
            // case a touch in the right half of the view takes MIN and a touch in the left half
            // takes MAX.
            pressedThumb = (touchX / getWidth() > 0.5f) ? Thumb.MIN : Thumb.MAX;
        } else if (isTouchingMin) {
            pressedThumb = Thumb.MIN;
        } else if (isTouchingMax) {
            pressedThumb = Thumb.MAX;
        }

        return pressedThumb;
    }

    /**
     * Reads the active pointer's x and moves whichever thumb is pressed; it does nothing while
     * pressedThumb is null.
     */
    private void trackTouchEvent(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);

            if (Thumb.MIN.equals(pressedThumb)) {
                setNormalizedMinValue(pixelToNormalized(x));
                Logger.debug("RangeSeekBar", "trackTouchEvent  MIN");
            } else if (Thumb.MAX.equals(pressedThumb)) {
                setNormalizedMaxValue(pixelToNormalized(x));
                Logger.debug("RangeSeekBar", "trackTouchEvent  MAX");
            }
    }

    /**
     * This is the inverse of normalizedToPixel. With width 400 and inset 32, x = 200 gives 168 /
     * 336 = 0.5, and an x inside either margin clamps to 0 or 1.
     */
    private double pixelToNormalized(float x) {
        final int width = getWidth();
        if (width <= 2 * (thumbInset)) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            double result = (x - (thumbInset)) / (width - 2 * (thumbInset));
            return Math.min(1d, Math.max(0d, result)); // clamp to 0..1
        }
    }

    /**
     * The index of the pointer going up is packed into the action bits. If that pointer was the
     * active one, pointer 0 or 1 takes over, and lastTouchX resets so the slop is measured from
     * the new finger.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Looks seven parents up for a ViewPager and asks it not to intercept, so horizontal drags are
     * not taken as page swipes. It also asks the direct parent. If any ancestor in that chain is
     * null, the exception is caught and logged, and the direct-parent request is skipped as well.
     */
    private void attemptClaimDrag() {
        try {
            ViewParent myParent = getParent().getParent().getParent().getParent().getParent().getParent().getParent();
            if (myParent instanceof ViewPager) {
                myParent.requestDisallowInterceptTouchEvent(true);
                Logger.debug("RangeSeekBar", "ViewPager");
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }catch (Exception e){
            Logger.error("RangeSeekBar", "attemptClaimDrag:" +e.toString());
        }

    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getProgressValue(){
        return this.progressValue;
    }
    /**
     * Converts the current max fraction back to T through the NumberType chosen in configure.
     */
    public T getSelectedMaxValue() {
        return denormalizeValue(normalizedMax);
    }

    public T getSelectedMinValue() {
        return denormalizeValue(normalizedMin);
    }

    /**
     * Drawing order is: track bounds, thumbs, labels, bars, then the duration text. Any exception
     * thrown in between is caught, which silently ends drawing for that frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // trackRect first spans the usable width at trackHalfHeight thickness, centred
            // vertically. It is then narrowed to the selection and, when progress lies past the
            // min, to the progress point.
            trackRect.left   = thumbInset;
            trackRect.top    = (getHeight() - trackHalfHeight) * 0.5f;
            trackRect.right   = getWidth() - thumbInset;
            trackRect.bottom = (getHeight() + trackHalfHeight) * 0.5f;

            rectPaint.setStyle(Paint.Style.FILL);
            rectPaint.setColor(Color.parseColor("#c8c8c8"));
            rectPaint.setAntiAlias(true);

            trackRect.left = normalizedToPixel(normalizedMin);
            trackRect.right = normalizedToPixel(normalizedMax);

            rectPaint.setColor(Color.parseColor("#a498b5"));
            // Progress counts only when it is present, positive, and past the selected min when
            // both are compared as ints.
            if (progressValue != null && progressValue.doubleValue() > 0 && getSelectedMinValue().intValue() < progressValue.intValue()) {
                double normalizedProgress = normalizeValue(progressValue);
                trackRect.right = normalizedToPixel(normalizedProgress);
                rectPaint.setColor(Color.parseColor("#312345"));
            }

            // Thumbs are drawn before the bars, so wherever they overlap, the bars end up on top.
            drawLeftThumb(normalizedToPixel(normalizedMin),
                    Thumb.MIN.equals(pressedThumb), canvas);
            drawRightThumb(normalizedToPixel(normalizedMax),
                    Thumb.MAX.equals(pressedThumb), canvas);

            // This cast requires T to be Integer. With any other type, the ClassCastException is
            // swallowed by the catch below, and the bars and duration are not drawn in that frame.
            int selectedMinValue = (Integer) getSelectedMinValue();
            String selectedMinValueStr = TimeFormatter.formatDuration(selectedMinValue);
            float selectedMinValueWidth = 0;
            if (!TextUtils.isEmpty(selectedMinValueStr))
                selectedMinValueWidth = textPaint.measureText(selectedMinValueStr);
            float textY = getHeight() * 0.75f;

            int selectedMaxValue = (Integer) getSelectedMaxValue();
            String selectedMaxValueStr = TimeFormatter.formatDuration(selectedMaxValue);

            float selectedMaxValueWidth = 0;
            if (!TextUtils.isEmpty(selectedMaxValueStr))
                selectedMaxValueWidth = textPaint.measureText(selectedMaxValueStr);

            Logger.debug("RangeSeekBar", "moremusictime:"+selectedMaxValue + "##" + selectedMinValue);
            // Example: a max of 45000 and a min of 15000 give 30000, which is passed to
            // formatDuration.
            long musicTime = selectedMaxValue -
                    selectedMinValue;
            Logger.debug("RangeSeekBar", "moremusictime:" + musicTime);
            String timeStr = TimeFormatter.formatDuration(musicTime);
            drawMusicBackground(canvas);
            drawDurationText(canvas, timeStr);
        }catch (Exception e){

        }
    }

    /**
     * Draws the length 11dp to the right of the max thumb, with its baseline at the bottom edge of
     * the view. The colour, size and typeface changes stay on textPaint until configure resets it.
     */
    private void drawDurationText(Canvas canvas, String musicDuration) {
        if(!TextUtils.isEmpty(musicDuration)) {

            textPaint.setColor(Color.parseColor("#998200"));
            textPaint.setTextSize(DensityUtils.dp2px(getContext(), 11));
            textPaint.setTypeface(MainApplication
                    .getTypeface(2));
            canvas.drawText(musicDuration, (normalizedToPixel(normalizedMax) + DensityUtils.dp2px(getContext(), 11)), getHeight() - DensityUtils.dp2px(getContext(), 0), textPaint);
        }
    }

    /**
     * Changes only the colour string and does not invalidate, so the new colour appears on the
     * next redraw.
     */
    public void setIsEdit(boolean isEdit) {
        if(isEdit)
            bgColor = "#5C4874";
        else
            bgColor = "#c8c8c8";

    }

    /**
     * Draws the bars once per handler cycle. Later onDraw calls skip this method until the posted
     * MESSAGE_HIDE clears isDrawingMusicBg on the main looper.
     */
    private void drawMusicBackground(final Canvas canvas) {
        if (!isDrawingMusicBg) {


            long start = System.currentTimeMillis();


            isDrawingMusicBg = true;
            float left = thumbInset;
            float heightMax = DensityUtils.dp2px(getContext(), 40);
            float width = DensityUtils.dp2px(getContext(), 2);
            float space = DensityUtils.dp2px(getContext(), 4);
            float radius = DensityUtils.dp2px(getContext(), 2);
            int bgLineSize =0;
            // Bar count is the usable width divided by the spacing, plus one. At density 1 with
            // width 400 and inset 32, that is 336 / 4 + 1 = 85 bars, starting at x = 32 every 4px.
            bgLineSize = (int) ((getWidth() - thumbInset * 2) * 1.0f / space) + 1;
            for (int i = 0; i < bgLineSize; i++) {
                float heigthLine;
                heigthLine = getBarHeight(i, heightMax);
                float top = (getHeight() - heigthLine) * 1.0f / 2f;
                RectF rectF = new RectF(left, top, left + width, top + heigthLine);

                rectPaint.setColor(Color.parseColor(bgColor));

                // A bar whose left edge is more than one bar width left of the min thumb pixel
                // falls back to the default grey.
                if (left < normalizedToPixel(normalizedMin) - width) {
                    rectPaint.setColor(Color.parseColor("#c8c8c8"));
                }

                // A bar whose right edge is more than one bar width past the max thumb pixel also
                // falls back to the default grey; bars between the thumbs keep bgColor.
                if (normalizedToPixel(normalizedMax) < rectF.right - width) {
                    rectPaint.setColor(Color.parseColor("#c8c8c8"));

                }


                rectPaint.setStyle(Paint.Style.FILL);

                // left is advanced before drawing, but rectF was already built from the old value,
                // so the drawn bar is unaffected.
                left = left + space;
                canvas.drawRoundRect(rectF, radius, radius, rectPaint);
            }

            // Draws the progress marker as a bar one bar-width wide and heightMax tall, centred on
            // the progress x.
            if (progressValue != null && progressValue.doubleValue() > 0) {
                float x = normalizedToPixel(normalizeValue(progressValue));
                rectPaint.setColor(Color.parseColor("#ff0000"));
                canvas.drawRect(new RectF(x - width * 0.5f, getHeight() * 0.5f - heightMax * 0.5f, x - width * 0.5f + width, getHeight() * 0.5f - heightMax * 0.5f + heightMax), rectPaint);
            }
            // A zero delay still defers the flag reset until the main looper handles the message,
            // after the current draw has finished.
            handler.sendEmptyMessageDelayed(MESSAGE_HIDE, 0);
            Logger.debug("RangeSeekBar", "drawMusicBg" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Heights are random multiples of heightMax / 10, from 0 to 0.9 times heightMax. Values under
     * 10dp are rerolled by recursion, so with heightMax 40dp the results are 12dp to 36dp. Each
     * index is cached, and a cached 0 is treated as missing.
     */
    private float getBarHeight(int current, float heightMax) {
        float heigthLine;
        if(barHeightCache.get(current) == null || barHeightCache.get(current).floatValue() == 0) {
            heigthLine = new Random().nextInt(10) * 1.0f / 10f * heightMax;
            if (heigthLine < DensityUtils.dp2px(getContext(), 10))
                heigthLine = getBarHeight(current,heightMax);
            Logger.debug("RangeSeekBar", "index:" + current + "heigthLine:" + heigthLine);
            barHeightCache.put(current, heigthLine);
        } else {
            heigthLine = barHeightCache.get(current).floatValue();
            Logger.debug("RangeSeekBar", "index:" + current + "cache heigthLine:" + heigthLine);
        }
        return heigthLine;
    }

    /**
     * Width is taken from the spec unchanged. Height is 100dp when the spec is unspecified, and
     * otherwise the spec size capped at 100dp: an exact 150dp gives 100dp, while 80dp stays 80dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize, heightSize;

        int  DEFAULT_HEIGHT = DensityUtils.dp2px(MainApplication.getAppContext(), 100);

        //set the widthSize
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        //set the heightSize
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            heightSize = DEFAULT_HEIGHT;
        else {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }

        //MUST CALL THIS
        setMeasuredDimension(widthSize, Math.min(DEFAULT_HEIGHT, heightSize));
    }

    /**
     * Expects the Bundle made by onSaveInstanceState. Only the two fractions are restored; the
     * range, progress and listener are not.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);

        return bundle;
    }

    /**
     * A disabled view consumes nothing. Every other event first claims the drag from its
     * ancestors, and every handled action returns true so the gesture keeps arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debug("RangeSeekBar", "event");
        if (!isEnabled()) {
            Logger.debug("RangeSeekBar", "isEnabled");
            return false;
        }

        attemptClaimDrag();

        int pointerIndex;

        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                Logger.debug("RangeSeekBar", "ACTION_DOWN");
                // On down there is normally one pointer, so this becomes the gesture's first
                // pointer.
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                lastTouchX = ev.getX(ev.findPointerIndex(activePointerId));
                pressedThumb = getPressedThumb(lastTouchX);
                if(pressedThumb == null) {
                    Logger.debug("RangeSeekBar", "onTouchEvent");
                    return super.onTouchEvent(ev);
                }
                // The listener is told about the start only when a thumb was hit; the left flag is
                // always passed as false.
                if (this.listener != null)this.listener.onStartTracking(this, false);
                setPressed(true);
                invalidate();
                onDragStart();
                trackTouchEvent(ev);
                attemptClaimDrag();

                break;

            case MotionEvent.ACTION_MOVE:
                Logger.debug("RangeSeekBar", "ACTION_MOVE");
                if (pressedThumb != null) {
                    // Once dragging, moves are skipped while the bar background is still flagged
                    // as drawing, so a thumb follows the finger at most once per handler cycle.
                    if (isDragging) {
                        if(!isDrawingMusicBg)
                            trackTouchEvent(ev);
                    } else {
                        Logger.debug("RangeSeekBar", "action_move");
                        pointerIndex = ev.findPointerIndex(activePointerId);
                        float x = ev.getX(pointerIndex);
                        // Example: with a slop of 16px and a down at x = 100, a move to 110 is
                        // ignored and a move to 117 starts the drag.
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            onDragStart();
                            trackTouchEvent(ev);
                            attemptClaimDrag();
                        }
                    }

                    // This fires on every move that has a pressed thumb, including moves still
                    // inside the slop, when the selection has not changed.
                    if (notifyWhileDragging && listener != null) {
                        listener.onValuesChanging(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }else
                    Logger.debug("RangeSeekBar", "action_move pressedThumb");
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug("RangeSeekBar", "ACTION_UP");
                if (isDragging) {
                    trackTouchEvent(ev);
                    onDragStop();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    onDragStart();
                    trackTouchEvent(ev);
                    onDragStop();
                }

                // Clearing pressedThumb ends the gesture, so later moves without a new down are
                // only logged. The listener then receives the final values.
                pressedThumb = null;
                invalidate();
                if (listener != null) {
                    listener.onValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;

            // The newest pointer becomes active and the slop reference is reset, but the pressed
            // thumb stays the same.
            case MotionEvent.ACTION_POINTER_DOWN: {
                Logger.debug("RangeSeekBar", "ACTION_POINTER_DOWN");
                pointerIndex = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(pointerIndex);
                activePointerId = ev.getPointerId(pointerIndex);

                invalidate();
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
                Logger.debug("RangeSeekBar", "ACTION_POINTER_UP");
                onSecondaryPointerUp(ev);
                invalidate();
                break;

            // Cancel stops the drag without calling the listener and without clearing
            // pressedThumb.
            case MotionEvent.ACTION_CANCEL:
                Logger.debug("RangeSeekBar", "ACTION_CANCEL");

                if (isDragging) {
                    Logger.debug("RangeSeekBar", "mIsDragging CANCEL");
                    onDragStop();
                    setPressed(false);
                }
                invalidate();
                break;

        }
        return true;
    }

    /**
     * Puts the selection back to the whole new range and the progress back to zero. numberType is
     * left as configure set it.
     */
    public void resetRange(T min, T max) {
        normalizedMin = 0;
        normalizedMax = 1;

        absoluteMinValue = min;
        absoluteMaxValue = max;
        rangeMin=absoluteMinValue.doubleValue();
        rangeMax=absoluteMaxValue.doubleValue();
        // The unchecked cast stores an Integer whatever T is, which matches the Integer casts used
        // elsewhere.
        progressValue = (T) Integer.valueOf(0);
        invalidate();
    }


    /**
     * Same as configure; it exists only as an alternative entry point.
     */
    public void initRange(T min, T max, Context context) {
        configure(min, max, context);
    }

    public void setRangeValues(T min, T max) {
        resetRange(min, max);
    }

    void onDragStart() {
        isDragging = true;
    }

    void onDragStop() {
        isDragging = false;
    }

    /**
     * Same formula as normalizeValue but for a raw double. It is used to express the 3000-unit
     * minimum gap as a fraction; for example, with a range of 0..60000, normalize(3000.0) = 0.05.
     */
    private double normalize(double val){
        return 0 != rangeMax - rangeMin
                ? (val - rangeMin) / (rangeMax - rangeMin)
                : 0;
    }

    /**
     * Clamps the request to between normalizedMin and 1. If the result is closer than the gap to
     * the min, it is pushed to min + 3000. Example with a range of 0..60000 and min 0.25: a
     * request of 0.27 is within 0.05, so it becomes normalize(18000) = 0.3.
     */
    public void setNormalizedMaxValue(double value) {
        double result = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));


        // keep the selected range at least 3000 long
        if (Math.abs(result - normalizedMin) < normalize(3000.0))
            result = normalize(((Integer)getSelectedMinValue()).intValue() + 3000L);
        normalizedMax = result;
        invalidate();
    }

    /**
     * Clamps the request to between 0 and normalizedMax. If the result is within the gap, it is
     * placed exactly one gap below the max. Example with max 0.5 and a gap of 0.05: a request of
     * 0.48 becomes 0.45.
     */
    public void setNormalizedMinValue(double value) {
        double result = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        if (Math.abs(result - normalizedMax) < normalize(3000.0))
            result = normalizedMax - normalize(3000.0);
        normalizedMin = result;
        invalidate();

    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(MusicRangeSeekBar.OnRangeChangeListener<T> listener) {
        this.listener = listener;

    }

    /**
     * Invalidates so the progress marker and the fill of trackRect move on the next draw.
     */
    public void setProgressValue(T progressValue) {
        this.progressValue = progressValue;
        invalidate();

    }
    /**
     * A zero-width span selects the full fraction 1. Otherwise the value goes through
     * normalizeValue and the minimum-gap rule in setNormalizedMaxValue.
     */
    @SuppressWarnings("unchecked")
    public void setSelectedMaxValue(T value) {
        if (0 == (rangeMax - rangeMin))
            setNormalizedMaxValue(1d);
        else
            setNormalizedMaxValue(normalizeValue(value));


    }

    /**
     * A zero-width span selects fraction 0. Otherwise the value goes through normalizeValue and
     * the minimum-gap rule in setNormalizedMinValue.
     */
    @SuppressWarnings("unchecked")
    public void setSelectedMinValue(T value) {

        if (0 == (rangeMax - rangeMin))
            setNormalizedMinValue(0d);
        else
            setNormalizedMinValue(normalizeValue(value));
    }

    /**
     * Bound to the main looper, so the flag is cleared on the UI thread, after the default
     * dispatch of the posted message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MESSAGE_HIDE) {
                isDrawingMusicBg = false;
            }
        }
    };
    private enum Thumb {
        MIN, MAX
    }

    /**
     * Records which boxed class the range uses, so that fractions can be turned back into that
     * same class.
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * Checks the classes in a fixed order. Any Number outside these seven, such as an
         * AtomicInteger, throws IllegalArgumentException.
         */
        public static <E extends Number> NumberType forNumber(E value) throws IllegalArgumentException {
            if (value instanceof Long) {
                return LONG;
            }
            if (value instanceof Double) {
                return DOUBLE;
            }
            if (value instanceof Integer) {
                return INTEGER;
            }
            if (value instanceof Float) {
                return FLOAT;
            }
            if (value instanceof Short) {
                return SHORT;
            }
            if (value instanceof Byte) {
                return BYTE;
            }
            if (value instanceof BigDecimal) {
                return BIG_DECIMAL;
            }
            throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");

        }

        /**
         * Integer types truncate toward zero through the cast, so 15000.9 becomes 15000 for
         * INTEGER. DOUBLE is autoboxed, and BIG_DECIMAL keeps the exact binary value of the
         * double.
         */
        public Number convert(double value) {
            switch (this) {
                case LONG:
                    return new Long((long) value);
                case DOUBLE:
                    return value;
                case INTEGER:
                    return new Integer((int) value);
                case FLOAT:
                    return new Float(value);
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }

    /**
     * onStartTracking fires on a down that hits a thumb, onValuesChanging fires on each move with
     * a pressed thumb when enabled, and onValuesChanged fires on each up that reaches this view.
     */
    public static interface OnRangeChangeListener<T> {

        public void onStartTracking(MusicRangeSeekBar<?> bar, boolean left);

        public void onValuesChanged(MusicRangeSeekBar<?> bar, T minValue, T maxValue);

        public void onValuesChanging(MusicRangeSeekBar<?> bar, T minValue, T maxValue);

    }

}
