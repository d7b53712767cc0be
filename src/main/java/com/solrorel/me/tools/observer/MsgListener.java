/*
 * Callback that MsgObservable.fire calls with the sender, message name and parameters.
 */
package com.solrorel.me.tools.observer;

public interface MsgListener {

    void onMsg(Object sender, String name, Object... params);

}
