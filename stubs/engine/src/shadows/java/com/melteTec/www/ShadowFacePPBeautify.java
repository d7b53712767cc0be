package com.melteTec.www;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native Face++ beautify module behind FacePPBeautify (library faceppjni), a
 * renderer that is not rebuilt: its handlers are made (0 is success), no face is ever found, and
 * the beautify pass hands its input texture on unchanged.
 */
@Implements(FacePPBeautify.class)
public class ShadowFacePPBeautify {
    @Implementation
    protected static long createBeautifyHandler(android.content.Context context, int width, int height, int orientation, byte[] model) {
        return model == null ? -1 : 0;
    }

    @Implementation
    protected static long createFaceHandler(android.content.Context context, int width, int height, int orientation, byte[] model) {
        return model == null ? -1 : 0;
    }

    @Implementation
    protected static int detectFace(byte[] nv21, int width, int height) {
        return 0;
    }

    @Implementation
    protected static int processTexture(int textureIn, int textureOut) {
        return textureIn;
    }
}
