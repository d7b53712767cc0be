/*
 * Camera view contract covering lifecycle calls, setup with two IEvent callbacks, bundle-based
 * control codes and a frame callback.
 */
package com.melteTec.www;

import android.os.Bundle;

interface ICameraView {
    void onResume();
    void onPause();
    void onDestroy();
    void setupSurfaceView(int camera, IEvent callback, IEvent finisedcallback);
    void control(int code, Bundle params);
    void setCameraDataCallback(ICameraData cb);
}
