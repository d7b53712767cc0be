/*
 * Callback with no arguments, signalling only that something happened.
 */
package com.melteTec.www;

interface IFaceDetectEvent {
    public void onEvent();
}
