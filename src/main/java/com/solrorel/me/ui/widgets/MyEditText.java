/*
 * An edit text that replaces any typeface passed to setTypeface(Typeface) with
 * MainApplication.getTypeface(3).
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.graphics.Typeface;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.solrorel.me.MainApplication;

/**
 * EditText in the app's font, like ContainsEmojiEditText.
 */
public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The tf argument is ignored, so a caller cannot give this field any other typeface this
        // way.
        super.setTypeface(MainApplication.getTypeface(3));
    }
}
