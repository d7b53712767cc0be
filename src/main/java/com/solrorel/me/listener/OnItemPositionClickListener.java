/*
 * Click callback passing the clicked view and its int position.
 */
package com.solrorel.me.listener;

import android.view.View;

public interface OnItemPositionClickListener {
    void onItemPositionClick(View v, int position);
}
