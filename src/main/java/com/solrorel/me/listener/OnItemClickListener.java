/*
 * Generic click callback: a view plus varargs of a call-site-chosen type T.
 */
package com.solrorel.me.listener;

import android.view.View;

public interface OnItemClickListener {
    <T> void onItemClick(View v, T... args);
}
