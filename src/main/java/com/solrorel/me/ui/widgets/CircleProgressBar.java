/*
 * An ImageView that shows a MaterialProgressDrawable as its only image, optionally on a round
 * shadowed background with percentage text drawn over it. Styled attributes are read once in the
 * constructor. Every layout then sizes the background and the drawable and, when the view is
 * visible, either starts the animation (autoStart) or shows a fixed arc. Visibility changes and
 * attaching to or detaching from a window start and stop the drawable, and the public image
 * setters are overridden so callers cannot replace the drawable.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.solrorel.me.R;

public class CircleProgressBar extends ImageView {

    private boolean circleBackgroundEnabled;
    private ShapeDrawable backgroundShape;
    /**
     * Zero until the first layout creates the background; onMeasure and setPadding rely on it.
     */
    private int shadowRadius;
    private int circleRadius;
    /**
     * Stroke width in pixels; onLayout reads it, so a change takes effect on the next layout.
     */
    private int strokeWidth;
    private int circleSize;
    private int arrowWidth;
    private int arrowHeight;

    private int max;
    private int progress;
    private boolean showProgressText;
    private int textSize;
    private int textColor;
    private Paint textPaint;
    private boolean showArrow;
    private boolean autoStart;

    private Animation.AnimationListener animationListener;
    /**
     * Internal code installs it only through super.setImageDrawable, because this class's own
     * setImageDrawable ignores its argument.
     */
    public MaterialProgressDrawable progressDrawable;
    private int[] colorSchemeColors = new int[]{Color.BLACK};
    private int progressBackgroundColor;
    private int progressColor;

    public CircleProgressBar(Context context) {
        super(context);
        initAttributes(context, null, 0);

    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Dimension attributes are read in pixels; an inner radius or arrow size of -1 means that
     * onLayout derives the value from the stroke width instead.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, defStyle, 0);

        final float density = getContext().getResources().getDisplayMetrics().density;


        progressBackgroundColor = a.getColor(R.styleable.CircleProgressBar_mlpb_background_color, 0xFFFAFAFA);

        progressColor = a.getColor(R.styleable.CircleProgressBar_mlpb_progress_color, 0xFFFAFAFA);


        colorSchemeColors = new int[]{progressColor};

        circleRadius = a.getDimensionPixelOffset(R.styleable.CircleProgressBar_mlpb_inner_radius, -1);

        strokeWidth = a.getDimensionPixelOffset(R.styleable.CircleProgressBar_mlpb_progress_stoke_width, (int) (3 * density));

        arrowWidth = a.getDimensionPixelOffset(R.styleable.CircleProgressBar_mlpb_arrow_width, -1);
        arrowHeight = a.getDimensionPixelOffset(R.styleable.CircleProgressBar_mlpb_arrow_height, -1);
        textSize = a.getDimensionPixelOffset(R.styleable.CircleProgressBar_mlpb_progress_text_size, (int) (9 * density));
        textColor = a.getColor(R.styleable.CircleProgressBar_mlpb_progress_text_color, Color.BLACK);
        showArrow = a.getBoolean(R.styleable.CircleProgressBar_mlpb_show_arrow, false);
        circleBackgroundEnabled = a.getBoolean(R.styleable.CircleProgressBar_mlpb_enable_circle_background, true);
        autoStart = a.getBoolean(R.styleable.CircleProgressBar_mlpb_auto_start, true);
        progress = a.getInt(R.styleable.CircleProgressBar_mlpb_progress, 0);
        max = a.getInt(R.styleable.CircleProgressBar_mlpb_max, 100);
        // The text is drawn only when this attribute is set to something other than 1, and 1 is
        // the default.
        int showProgressTextInt = a.getInt(R.styleable.CircleProgressBar_mlpb_progress_text_visibility, 1);
        if (showProgressTextInt != 1) {
            showProgressText = true;
        }

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        a.recycle();

        //默认为加载圈，颜色大小可设置
        progressDrawable = new MaterialProgressDrawable(getContext(), this);

        // Without autoStart, a fixed, non-animated arc is set up so that something is visible
        // before the first layout.
        if (!autoStart) {
            progressDrawable.setStartEndTrim(0f, 0.75f);
        }
        super.setImageDrawable(progressDrawable);
    }

    /**
     * Recolors an existing background shape at once; the stored value is also applied to the
     * drawable and any new background on the next layout.
     */
    public void setProgressBackGroundColor(int progressBackGroundColor) {
        this.progressBackgroundColor = progressBackGroundColor;
        if (backgroundShape != null) {
            backgroundShape.getPaint().setColor(progressBackGroundColor);
        }
        invalidate();
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Before Lollipop, room for the shadow is added on each side; this is 0 until the first layout
     * has set shadowRadius.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isLollipopOrLater()) {
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight() + shadowRadius * 2);
        }
    }

    public int getProgressStokeWidth() {
        return strokeWidth;
    }

    /**
     * Takes a value in dp and converts it with the screen density, unlike the attribute, which is
     * already in pixels; invalidate alone does not run onLayout, where the width is read.
     */
    public void setProgressStokeWidth(int progressStokeWidth) {
        float density = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = (int) (progressStokeWidth * density);
        invalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float density = getContext().getResources().getDisplayMetrics().density;
        // The smaller side sets the circle size. When the view has no size yet, the fallback
        // truncates density before multiplying: a density of 2.75 gives 2 * 40 = 80 pixels.
        circleSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (circleSize <= 0) {
            circleSize = (int) density * 40;
        }
        //可设置带投影背景色
        if (getBackground() == null && circleBackgroundEnabled) {
            // At density 2 this gives a y offset of 3 and a shadow radius of 7 pixels. Once a
            // background has been set, later layouts skip this block.
            final int shadowYOffset = (int) (1.75f * density);
            final int shadowXOffset = (int) (0 * density);
            shadowRadius = (int) (3.5f * density);
            // Lollipop and later use elevation for the shadow; older versions draw it themselves
            // with a software layer and a shadow layer on the paint.
            if (isLollipopOrLater()) {
                backgroundShape = new ShapeDrawable(new OvalShape());
                ViewCompat.setElevation(this, 4f * density);
            } else {
                // The oval fits inside the shadow: circleSize 80 with shadowRadius 7 gives a
                // diameter of 66.
                OvalShape oval = new RadialShadowShape(shadowRadius, circleSize
                        - (shadowRadius * 2));
                backgroundShape = new ShapeDrawable(oval);
                ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, backgroundShape.getPaint());
                backgroundShape.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset,
                        0x1E000000);
                final int padding = shadowRadius;
                setPadding(padding, padding, padding, padding);
            }
            backgroundShape.getPaint().setColor(progressBackgroundColor);
            setBackgroundDrawable(backgroundShape);
        }

        // Colours and sizes are pushed to the drawable on every layout, so values stored by the
        // setters reach it here.
        progressDrawable.setBackgroundColor(progressBackgroundColor);
        progressDrawable.setColorSchemeColors(colorSchemeColors);// 进度条颜色
        // With circleSize 120 and stroke 9 the default arc radius is (120 - 18) / 4 = 25, the
        // arrow is 36 wide and 18 high.
        progressDrawable.setSizeParameters(circleSize, circleSize,// 控件大小(宽、高)
                circleRadius <= 0 ? (circleSize - strokeWidth * 2) / 4 : circleRadius,// 圆弧大小
                strokeWidth,// 笔宽
                arrowWidth < 0 ? strokeWidth * 4 : arrowWidth,// 箭头宽度
                arrowHeight < 0 ? strokeWidth * 2 : arrowHeight);// 箭头高度

        if (isShowArrow()) {
            progressDrawable.showArrow(true);
            progressDrawable.setArrowScale(1.0f);
            progressDrawable.setArrowEnabled(true);
        }

        // ImageView skips setting the instance it already holds, so clearing first makes it take
        // up the drawable again after the size change.
        super.setImageDrawable(null);
        super.setImageDrawable(progressDrawable);

        progressDrawable.setAlpha(255);
        // Nothing starts while the view is not visible; setVisibility and onAttachedToWindow
        // handle those cases.
        if (getVisibility() == VISIBLE) {
            if (autoStart) {
                progressDrawable.start();
            } else {
                progressDrawable.setStartEndTrim(0, 0.8f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showProgressText) {
            // The raw progress is shown, not scaled by max. The x offset approximates half the
            // text width: width 120, "45%" and text size 36 give 60 - 3 * 36 / 4 = 33.
            String progressText = String.format("%s%%", progress);
            canvas.drawText(progressText,
                    getWidth() / 2 - progressText.length() * textSize / 4,
                    getHeight() / 2 + textSize / 4
                    , textPaint);
        }
    }

    /**
     * Ignored, so the progress drawable cannot be swapped for a resource.
     */
    @Override
    public final void setImageResource(int resId) {

    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        invalidate();
    }

    @Override
    public final void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    /**
     * Ignored for callers; internal code goes through super.setImageDrawable.
     */
    @Override
    public final void setImageDrawable(Drawable drawable) {
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    /**
     * Set the colors used in the progress animation from color resources.
     */
    public void setColorSchemeResources(int... colorResIds) {
        final Resources res = getResources();
        int[] colorRes = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colorRes[i] = res.getColor(colorResIds[i]);
        }
        setColorSchemeColors(colorRes);
    }

    /**
     * Set the colors used in the progress animation.
     */
    public void setColorSchemeColors(int... colors) {
        colorSchemeColors = colors;
        if (progressDrawable != null) {
            progressDrawable.setColorSchemeColors(colors);
        }
    }

    /**
     * Recolors only a ShapeDrawable background; any other background is left unchanged and super
     * is not called.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (getBackground() instanceof ShapeDrawable) {
            final Resources res = getResources();
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }

    public void setShowProgressText(boolean showProgressText) {
        this.showProgressText = showProgressText;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The value is stored only while max is positive, but the view is redrawn either way; values
     * outside 0 to max are not clamped.
     */
    public void setProgress(int progress) {
        if (getMax() > 0) {
            this.progress = progress;
        }
        invalidate();
        Log.i("cjj_log", "progress------->>>>" + progress);
    }

    /**
     * Pre-Lollipop background: a radial gradient ring for the shadow, with the solid circle drawn
     * over it.
     */
    private class RadialShadowShape extends OvalShape {
        private RadialGradient mRadialGradient;
        private Paint mShadowPaint;
        private int mShapeDiameter;
        private int mShadowRadius;

        public RadialShadowShape(int shadowRadius, int shapeDiameter) {
            this.mShapeDiameter = shapeDiameter;
            this.mShadowRadius = shadowRadius;
            this.mShadowPaint = new Paint();
            // The gradient starts at a low-alpha black and fades to transparent.
            this.mRadialGradient = new RadialGradient(mShapeDiameter / 2, mShapeDiameter / 2, mShadowRadius,
                    new int[]{Color.argb(61, 0, 0, 0), Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
            this.mShadowPaint.setShader(this.mRadialGradient);
        }

        /**
         * Both circles are centred on the view; e.g. with diameter 66 and shadow radius 7 the
         * shadow circle has radius 40 and the fill has radius 33.
         */
        @Override
        public void draw(Canvas canvas, Paint paint) {
            final int viewWidth = CircleProgressBar.this.getWidth();
            final int viewHeight = CircleProgressBar.this.getHeight();
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (mShapeDiameter / 2) + mShadowRadius,
                    mShadowPaint);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (mShapeDiameter / 2), paint);
        }
    }

    /**
     * onLayout reads this only while the view has no background, so once a background exists,
     * changing it does nothing.
     */
    public void setCircleBackgroundEnabled(boolean circleBackgroundEnabled) {
        this.circleBackgroundEnabled = circleBackgroundEnabled;
        invalidate();
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    /**
     * With autoStart, the view is updated first and then the drawable is restarted each time it
     * becomes visible, even if it was visible already.
     */
    @Override
    public void setVisibility(int v) {
        if (autoStart) {
            super.setVisibility(v);
            if (progressDrawable != null) {
                progressDrawable.setVisible(v == VISIBLE, false);
                if (v != VISIBLE) {
                    progressDrawable.stop();
                } else {
                    if (progressDrawable.isRunning()) {
                        progressDrawable.stop();
                    }
                    progressDrawable.start();
                }
            }
        } else {
            //须需要手动start
            if (progressDrawable != null) {
                progressDrawable.setVisible(v == VISIBLE, false);
                if (v != VISIBLE) {
                    Log.d("zjj", "stop");
                    progressDrawable.stop();
                } else {
                    // super.setVisibility has not run yet, so this still returns the old value and
                    // the drawable starts only when the view goes from hidden to visible.
                    if (getVisibility() != VISIBLE) {
                        Log.d("zjj", "start");
                        progressDrawable.start();
                    }
                }
            }
            super.setVisibility(v);
        }
    }

    /**
     * The drawable is stopped on attach. With autoStart, requesting a layout lets onLayout restart
     * it when the view is visible.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (progressDrawable != null) {
            progressDrawable.stop();
            progressDrawable.setVisible(getVisibility() == VISIBLE, false);
            if (autoStart) {
                requestLayout();
            }
        }
    }

    /**
     * Stops the animation while the view is off the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressDrawable != null) {
            progressDrawable.stop();
            progressDrawable.setVisible(false, false);
        }
    }

    /**
     * Used for manual starts when autoStart is off.
     */
    public void startProgressAnimation() {
        if (progressDrawable != null) {
            progressDrawable.start();
        }
    }
}
