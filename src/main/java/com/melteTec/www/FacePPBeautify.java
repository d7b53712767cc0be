package com.melteTec.www;

import android.content.Context;

/**
 * JNI face detection and beautify of the faceppjni library. GLDrawer2D drives it from its GL
 * thread, with the offscreen context current; a handler value of 0 means success.
 */
class FacePPBeautify {
    /** How many drawers use the native module; it is freed when the count returns to 0. */
    static int mRefCount = 0;

    static native long createBeautifyHandler(Context context, int width, int height, int orientation, byte[] model);

    static native long createFaceHandler(Context context, int width, int height, int orientation, byte[] model);

    static native void releaseResources();

    static native void changePackage(String packagePath);

    static native void disablePackage();

    static native void setBeautyParam(int key, float value);

    static native void setFaceConfig(int orientation);

    static native int detectFace(byte[] nv21, int width, int height);

    /** Beautifies the faces of the input texture into the output texture; returns the output. */
    static native int processTexture(int textureIn, int textureOut);

    static {
        Utils.loadLibrary("faceppjni");
    }
}
