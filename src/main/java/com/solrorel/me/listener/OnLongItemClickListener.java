package com.solrorel.me.listener;

import android.view.View;

public interface OnLongItemClickListener {

    /**
     * 长按事件的监听
     *
     * @param v         被长按的视图
     * @param positon   被长按的子布局的索引号
     */
    void onLongItemClick(View v, int positon);

}
