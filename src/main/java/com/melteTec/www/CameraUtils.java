package com.melteTec.www;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;

import java.util.List;

/**
 * Camera geometry helpers for CameraHelper and CameraHandler.
 */
class CameraUtils {
    /** Side of a tap area in camera coordinates (which run from -1000 to 1000) at weight 1. */
    private static final int TAP_AREA_SIZE = 200;

    /**
     * The camera area around a tap on the preview view, grown by the weight and kept inside the
     * camera's -1000..1000 space.
     */
    static Rect calculateTapArea(View view, float x, float y, float weight) {
        int half = (int) (TAP_AREA_SIZE * weight / 2);
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        int centerX = (int) (x / width * 2000 - 1000);
        int centerY = (int) (y / height * 2000 - 1000);
        return new Rect(clamp(centerX - half), clamp(centerY - half), clamp(centerX + half), clamp(centerY + half));
    }

    static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    /**
     * Of the supported preview sizes, the one whose aspect ratio is nearest the screen's, and among
     * those the one nearest the wanted size in area. Null when the camera lists none.
     */
    static Camera.Size getDesiredPreviewSize(Camera.Parameters parameters, int width, int height, int screenWidth, int screenHeight) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        float screenRatio = screenWidth > 0 && screenHeight > 0
                ? Math.max(screenWidth, screenHeight) / (float) Math.min(screenWidth, screenHeight)
                : Math.max(width, height) / (float) Math.min(width, height);
        Camera.Size best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float ratioDiff = Math.abs(Math.max(size.width, size.height) / (float) Math.min(size.width, size.height) - screenRatio);
            long areaDiff = Math.abs((long) size.width * size.height - (long) width * height);
            if (ratioDiff < bestRatioDiff - 0.01f || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f && areaDiff < bestAreaDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best;
    }
}
