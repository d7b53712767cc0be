/*
 * A radio button that replaces any typeface passed to setTypeface(Typeface) with
 * MainApplication.getTypeface(3).
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.solrorel.me.MainApplication;

/**
 * RadioButton in the app's font, like ContainsEmojiEditText.
 */
public class MyRadioButton extends AppCompatRadioButton {

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The tf argument is ignored, so a caller cannot give this radio button any other typeface
        // this way.
        super.setTypeface(MainApplication.getTypeface(3));
    }
}
