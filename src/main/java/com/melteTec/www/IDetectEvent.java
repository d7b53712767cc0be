/*
 * Callback carrying a single boolean named isface.
 */
package com.melteTec.www;

interface IDetectEvent {
    public void onEvent(boolean isface);
}
