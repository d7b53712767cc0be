/*
 * Declares a single no-argument, no-result refresh callback.
 */
package com.solrorel.me.listener;

/**
 * 刷新数据的回调
 */
public interface Refreshable {
    public void refresh();
}
