/*
 * Lets a fragment ask whether its host activity has been destroyed.
 */
package com.solrorel.me.ui;

public interface BaseActivityListener {
    /**
     * 在关闭Activity时，同时会关闭该Activity绑定的FragMent，Fragment可根据该方法当前状态判断
     */
    boolean isActivityDestroyed();
}
