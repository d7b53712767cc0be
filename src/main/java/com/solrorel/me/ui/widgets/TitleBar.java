/*
 * Holds the views of a title bar. bindViews looks them up by id and registers this object as their
 * click or check listener, and onClick and onCheckedChanged relay each event to the
 * TitleBarListener. bindViews must run before any setter or getter, since the view fields stay
 * null until then. The listener is read when an event arrives, so it can be set before or after
 * binding.
 */
package com.solrorel.me.ui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrorel.me.R;
import com.solrorel.me.listener.TitleBarListener;

/**
 * The parts of layout/titlebar.xml (back button, title, right button, right check box), found in
 * a screen's title bar view by bindViews, with their clicks handed to a TitleBarListener.
 */
public class TitleBar implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public enum TitleBarStyle {
        BACK
    }

    private ImageButton backButton;
    private TextView titleView;
    private ImageButton rightButton;
    private CheckBox rightCheckBox;
    private TitleBarListener listener;

    public void setListener(TitleBarListener listener) {
        this.listener = listener;
    }

    /**
     * Each of the four ids must be in titleBarView with the cast type; a missing id leaves a null
     * field, and registering a listener on it throws.
     */
    public void bindViews(View titleBarView) {
        backButton = (ImageButton) titleBarView.findViewById(R.id.ib_titlebar_back);
        titleView = (TextView) titleBarView.findViewById(R.id.tv_titlebar_title);
        rightButton = (ImageButton) titleBarView.findViewById(R.id.ib_titlebar_right);
        rightCheckBox = (CheckBox) titleBarView.findViewById(R.id.cb_titlebar_right);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // Views are matched by identity with the bound fields; a click from any other view is
        // ignored.
        if (v == backButton) {
            listener.onClickBtnBack(v);
        } else if (v == titleView) {
            listener.onClickTitle();
        } else if (v == rightButton) {
            listener.onClickBtnRight();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Check changes are passed on whether they come from a tap or from setChecked in code.
        if (listener != null) {
            listener.onCheckCbRight(buttonView, isChecked);
        }
    }

    /** Shows the back button with the back arrow. */
    public void setBackStyle(TitleBarStyle style) {
        // Other styles would leave the button as it is, but BACK is the only constant defined.
        if (style == TitleBarStyle.BACK) {
            backButton.setImageResource(R.drawable.record_back_btn_white);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    public void setStyle(TitleBarStyle style) {
        // Same as setBackStyle.
        setBackStyle(style);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleRes(Context context, int resId) {
        titleView.setText(context.getString(resId));
    }

    /** Shows the right button, with the arrow when no screen gave it an image. */
    public void showRightButton() {
        // An image set earlier through getRightButton is kept.
        if (rightButton.getDrawable() == null) {
            rightButton.setImageResource(R.drawable.title_right_arrow_selector);
        }
        rightButton.setVisibility(View.VISIBLE);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public CheckBox getRightCheckBox() {
        return rightCheckBox;
    }
}
