/*
 * Draws the progress text over the thumb and reports where a separate indicator view should be
 * placed. init sets up the text paint, splits the side padding, and forwards touch start and stop
 * to an IndicatorSeekListener. onDraw derives the text position and the indicator position from
 * the progress fraction on every draw. Subclasses change the text by overriding getProgressText.
 */
package fm.pogo.app.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import fm.pogo.app.R;
import fm.pogo.app.util.DensityUtils;

public class IndicatorSeekBar extends AppCompatSeekBar {

    private Rect textBounds = new Rect();
    private Paint paint;
    /**
     * Horizontal space reserved around the track. Half goes on each side as view padding, and the
     * full value is used in the offset math in onDraw.
     */
    private int sidePadding = dpToPx(88);
    /**
     * Width the indicator is assumed to have when its left edge is computed.
     */
    private int indicatorSize = dpToPx(88);
    private IndicatorSeekListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private void init() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(spToPx(12));
        setPadding(sidePadding / 2, 0, sidePadding / 2, 0);

        // The platform listener is installed only once, here. Because onProgressChanged does
        // nothing, progress changes reach the IndicatorSeekListener only through
        // onIndicatorPositionChanged from onDraw.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    /**
     * Treats the raw progress as a percentage, which holds only when max is 100.
     */
    protected String getProgressText() {
        return getProgress() + "%";
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final String text = getProgressText();

        // Draw the progress text centred on the thumb position
        paint.getTextBounds(text, 0, text.length(), textBounds);
        final float progress = (float) getProgress() / getMax();
        // Example with sidePadding 88 and text width 40: the offset is 24 - 88·progress. At
        // progress 0 the text spans 24 to 64, centred on 44. At progress 1 it is centred on width
        // - 44. The text centre therefore follows the thumb along the padded track.
        float thumbOffset = (sidePadding - textBounds.width()) / 2 - (sidePadding * progress);
        final float progressX = progress * getWidth() + thumbOffset;
        // Places the baseline so the text sits vertically centred, raised by 1dp.
        final float progressY = getHeight() / 2f + textBounds.height() / 2f - DensityUtils.dpToPx(getContext(), 1);
        canvas.drawText(text, progressX, progressY, paint);

        if (listener != null) {
            // When indicatorSize equals sidePadding this reduces to progress·(width - 88). That is
            // the left edge of an 88px indicator centred over the thumb.
            final float position = progress * getWidth() - ((indicatorSize - sidePadding) / 2) - (sidePadding * progress);
            listener.onIndicatorPositionChanged(IndicatorSeekBar.this, getProgress(), position);

        }
    }

    /**
     * Overloads rather than replaces the platform setter. Calling the platform setter would drop
     * the forwarding listener installed in init.
     */
    public void setOnSeekBarChangeListener(IndicatorSeekListener listener) {
        this.listener = listener;
    }

    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface IndicatorSeekListener {
        void onStartTrackingTouch(SeekBar seekBar);
        void onStopTrackingTouch(SeekBar seekBar);
        void onIndicatorPositionChanged(SeekBar seekBar, int progress, float position);
    }
}
