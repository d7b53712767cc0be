/*
 * Callback that receives the sender, the message key and the extra arguments of each post.
 */
package com.solrorel.me.tools.event;

public interface EventListener {
    void onMsg(Object sender, String event, Object... objs);
}
