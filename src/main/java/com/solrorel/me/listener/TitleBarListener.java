/*
 * Five title bar callbacks; only onClickBtnBack gets the View, and onCheckCbRight gets the button
 * and its checked state.
 */
package com.solrorel.me.listener;

import android.view.View;
import android.widget.CompoundButton;

public interface TitleBarListener {

    //点击标题栏时调用
    public void onClickTitle();

    //TitleBar左侧按钮的点击事件
    public void onClickBtnLeft();

    //BtnBack的点击事件
    public void onClickBtnBack(View v);

    //TitleBar右侧按钮的点击事件
    public void onClickBtnRight();

    //TitleBar右侧CheckBox的点击事件
    public void onCheckCbRight(CompoundButton buttonView, boolean isChecked);
}
