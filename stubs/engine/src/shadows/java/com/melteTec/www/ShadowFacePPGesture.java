package com.melteTec.www;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native Face++ hand-gesture detector behind FacePPGesture (library faceppjni),
 * which is not rebuilt: a model makes a detector that keeps its hand configuration and never
 * finds a hand.
 */
@Implements(FacePPGesture.class)
public class ShadowFacePPGesture {
    private int[] mConfig = new int[6];

    @Implementation
    protected long createEggHandler(byte[] model) {
        return model == null ? 0 : 1;
    }

    @Implementation
    protected int setHandConfig(long handle, int minHandSize, int orientation, int roiLeft, int roiTop, int roiRight, int roiBottom) {
        mConfig = new int[]{minHandSize, orientation, roiLeft, roiTop, roiRight, roiBottom};
        return 0;
    }

    @Implementation
    protected int[] getFaceppConfig(long handle) {
        return mConfig.clone();
    }

    @Implementation
    protected int detectGesture(long handle, byte[] yuvData, int width, int height, int stride, int orientation) {
        return 0;
    }
}
