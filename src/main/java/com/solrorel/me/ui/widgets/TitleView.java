/*
 * TitleBar under older names. setTitleStyle maps a TitleStyle to the TitleBarStyle of the same
 * name.
 */
package com.solrorel.me.ui.widgets;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The older name of TitleBar, with its older member names.
 */
public class TitleView extends TitleBar {

    public enum TitleStyle {
        BACK
    }

    public void setTitleStyle(TitleStyle style) {
        // valueOf needs a TitleBarStyle constant named like each TitleStyle constant; otherwise it
        // throws.
        setBackStyle(TitleBarStyle.valueOf(style.name()));
    }

    public TextView getTitle() {
        return getTitleView();
    }

    public ImageButton getBtnBack() {
        return getBackButton();
    }

    public ImageButton getBtnRight() {
        return getRightButton();
    }
}
