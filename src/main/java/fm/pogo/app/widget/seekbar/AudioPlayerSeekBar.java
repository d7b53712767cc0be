/*
 * Shows the progress text through ProgressFormatter, using the stored audio duration together with
 * the current progress and max, in place of the base class's percentage. Setting a positive
 * duration also makes it the bar's maximum, so progress counts in the same units as the duration.
 */
package fm.pogo.app.widget.seekbar;

import android.content.Context;
import android.util.AttributeSet;

import fm.pogo.app.util.ProgressFormatter;

public class AudioPlayerSeekBar extends IndicatorSeekBar {

    private int audioDuration;

    public AudioPlayerSeekBar(Context context) {
        super(context);
    }

    public AudioPlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioPlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getProgressText() {
        return ProgressFormatter.format(audioDuration, getProgress(), getMax());
    }

    public void setAudioDuration(int duration) {
        this.audioDuration = duration;
        // A zero or negative duration is still stored for formatting, but the previous max stays
        // in place.
        if (audioDuration > 0) {
            setMax(audioDuration);
        }
    }
}
