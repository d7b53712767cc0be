/*
 * Single-method callback given the current page as an int.
 */
package com.solrorel.me.listener;

/**
 * 页面切换的回调
 */
public interface OnPageChangeListener {
    public void onPageChanged(int currentPage);
}
