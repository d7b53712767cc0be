package com.melteTec.www;

import android.graphics.Rect;

/**
 * Touch-to-focus helper for CameraHelper.focusControl.
 */
class RecordCameraTools {
    /**
     * The focus area of the given side around a touch on a screen of the given size, in the
     * camera's -1000..1000 coordinates.
     */
    static Rect getFocusArea(int x, int y, int screenWidth, int screenHeight, int areaSize) {
        // Screen pixels scale to -1000..1000. For example, x = 540 on a width of 1080 gives 540 *
        // 2000 / 1080 - 1000 = 0. Math.max keeps a zero size from dividing by zero.
        int centerX = x * 2000 / Math.max(screenWidth, 1) - 1000;
        int centerY = y * 2000 / Math.max(screenHeight, 1) - 1000;
        int left = CameraUtils.clamp(centerX - areaSize / 2);
        int top = CameraUtils.clamp(centerY - areaSize / 2);
        return new Rect(left, top, CameraUtils.clamp(left + areaSize), CameraUtils.clamp(top + areaSize));
    }
}
