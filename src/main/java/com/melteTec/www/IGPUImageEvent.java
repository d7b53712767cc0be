/*
 * Callback that receives one string payload.
 */
package com.melteTec.www;

interface IGPUImageEvent {
    void onEvent(String obj);
}
