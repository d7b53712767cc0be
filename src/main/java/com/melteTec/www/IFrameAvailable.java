/*
 * Single-method interface that is handed an Android SurfaceTexture.
 */
package com.melteTec.www;

import android.graphics.SurfaceTexture;

interface IFrameAvailable {
    void setOnFrameAvailableListener(SurfaceTexture st);
}
