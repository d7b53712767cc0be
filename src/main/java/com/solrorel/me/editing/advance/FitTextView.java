package com.solrorel.me.editing.advance;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text of a text decoration: one line whose size shrinks until it fits the box, inside
 * paddings given as fractions of the box (left and right of its width, top and bottom of its
 * height). It takes touches and input only in edit mode; leaving edit mode asks the decoration
 * to narrow to the text.
 */
public class FitTextView extends AppCompatEditText implements RequestSizeSource {

    /**
     * Order is left, top, right, bottom. For example, 0.1 on a 200 px wide box gives 20 px left.
     */
    private float[] paddings = {0, 0, 0, 0};
    private float maxTextSize;
    private SizeListener sizeListener;
    private final Paint measurePaint = new Paint();

    public FitTextView(Context context) {
        super(context);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        // sizeListener is still null here, so no size request is sent.
        setEditMode(false);
    }

    public void setPaddings(float[] paddings) {
        this.paddings = paddings;
        // Recomputes at the current size. Before layout the sizes are 0 and fitText returns early.
        applyPaddings(getWidth(), getHeight());
    }

    /** The largest text size in sp; 0 lets the text grow to the height of the box. */
    public void setFitTextSize(float size) {
        // Converted to px because fitText works in px.
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        fitText();
    }

    public void setEditMode(boolean editing) {
        setFocusableInTouchMode(editing);
        setClickable(editing);
        setLongClickable(editing);
        setCursorVisible(editing);
        if (!editing) {
            setFocusable(false);
            // Skipped before layout, when getWidth() is 0.
            if (sizeListener != null && getWidth() > 0) {
                measurePaint.set(getPaint());
                // The +1 makes up for truncation to int. For example, text 120.4 px wide with 20
                // px paddings each side gives 160 + 1 = 161.
                sizeListener.onSizeRequested((int) (measurePaint.measureText(getText().toString())
                        + getPaddingLeft() + getPaddingRight()) + 1);
            }
        }
    }

    @Override
    public void setRequestSizeListener(SizeListener listener) {
        sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyPaddings(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void applyPaddings(int width, int height) {
        setPadding((int) (width * paddings[0]), (int) (height * paddings[1]),
                (int) (width * paddings[2]), (int) (height * paddings[3]));
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Also covers calls made while the EditText constructor is still running, before
        // measurePaint exists, because the width is 0 then. onSizeChanged runs the fit again
        // later.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Starts at the smaller of the maximum and the inner height, then steps down 1 px until
        // the width and line height fit. It stops at 1 px even if the text still does not fit.
        float size = maxTextSize > 0 ? Math.min(maxTextSize, height) : height;
        measurePaint.set(getPaint());
        String text = getText() == null ? "" : getText().toString();
        while (size > 1) {
            measurePaint.setTextSize(size);
            Paint.FontMetrics metrics = measurePaint.getFontMetrics();
            if (measurePaint.measureText(text) <= width && metrics.descent - metrics.ascent <= height) {
                break;
            }
            size--;
        }
        // Set only when the size changed, so repeated fits do not request layout again.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
