/*
 * Holds one menu item: the text to show, the intent to start when it is chosen, and an optional
 * icon.
 */
package com.solrorel.me.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class MenuEntry {

    /**
     * Description:item在用户界面显示的文字
     */
    public CharSequence title;

    /**
     * Description: item 对应的intent
     */
    public Intent intent;

    /**
     * Description: 在用户界面显示的图标
     */
    public Drawable icon;
}
