/*
 * A MusicRangeSeekBar for a numeric range, under older method and listener names. The constructor
 * passes to configure and resetValues passes to resetRange. setOnRangeSeekBarChangeListener wraps
 * the old listener in an OnRangeChangeListener.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;

/**
 * MusicRangeSeekBar built in code for a value range, under the member names of its older
 * callers.
 */
public class RangeSeekBarLP<T extends Number> extends MusicRangeSeekBar<T> {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBarLP<?> bar, T minValue, T maxValue);

        void onRangeSeekBarValuesChange(RangeSeekBarLP<?> bar, T minValue, T maxValue);

        void onRangeSeekBarTrackStart(RangeSeekBarLP<?> bar, boolean isPressMinThumb);
    }

    public RangeSeekBarLP(T min, T max, Context context) {
        super(context);
        // configure receives the initial min and max right after super(context) has run.
        configure(min, max, context);
    }

    public void resetValues(T min, T max) {
        resetRange(min, max);
    }

    public void setOnRangeSeekBarChangeListener(final OnRangeSeekBarChangeListener<T> listener) {
        // Each callback is forwarded with this bar instead of the bar argument. onValuesChanged
        // goes to onRangeSeekBarValuesChanged, onValuesChanging goes to
        // onRangeSeekBarValuesChange, and the flag left becomes isPressMinThumb.
        setOnRangeSeekBarChangeListener(new OnRangeChangeListener<T>() {
            @Override
            public void onStartTracking(MusicRangeSeekBar<?> bar, boolean left) {
                listener.onRangeSeekBarTrackStart(RangeSeekBarLP.this, left);
            }

            @Override
            public void onValuesChanged(MusicRangeSeekBar<?> bar, T minValue, T maxValue) {
                listener.onRangeSeekBarValuesChanged(RangeSeekBarLP.this, minValue, maxValue);
            }

            @Override
            public void onValuesChanging(MusicRangeSeekBar<?> bar, T minValue, T maxValue) {
                listener.onRangeSeekBarValuesChange(RangeSeekBarLP.this, minValue, maxValue);
            }
        });
    }
}
