/*
 * Callback that receives a single integer event code.
 */
package com.melteTec.www;

interface ICameraEvent {
    void onEvent(int code);
}
