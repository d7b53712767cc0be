/*
 * Wraps a native hand-gesture library behind a long handle that init creates from a buffer and
 * release frees, with every public wrapper falling back to null, -1 or a no-op while the handle is
 * 0. recognize(byte[]...) runs detect, keeps hands with confidence at least 0.9, passes each back
 * through native recognizeGesture, and returns the gesture type with the highest probability over
 * all of them. Native results arrive as flat float arrays that handArray2HandInfo parses, and each
 * parse also overwrites the shared rect and point fields, so the getters report the last hand
 * parsed. The static block loads the native library before any native call can run.
 */
package com.melteTec.www;

import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class FacePPGesture{
    static class GestureType{
        /**
         * Indexed by gesture type code: slot 0 matches MG_GESTURE_TYPE_UNKNOWN and is empty, slots
         * 1 to 19 hold the labels, and a trailing empty slot makes 21 entries.
         */
        static String GESTURE_TEXT[] = new String[]{
                "",
                "比心A","比心B","比心C","比心D",
                "OK","手张开","点赞","差评","Rock","合十","手心向上","握拳",
                "食指朝上","双指朝上","胜利","大V","打电话","作揖","感谢",
                ""};
    }

    /**
     * These codes are also the positions in HandInfo.gestureProbabilities, so recognize's returned
     * index can be compared against them directly.
     */
    static final int MG_GESTURE_TYPE_UNKNOWN = 0;
    static final int MG_GESTURE_TYPE_HEART_A = 1;
    static final int MG_GESTURE_TYPE_HEART_B = 2;
    static final int MG_GESTURE_TYPE_HEART_C = 3;
    static final int MG_GESTURE_TYPE_HEART_D = 4;
    static final int MG_GESTURE_TYPE_OK = 5;
    static final int MG_GESTURE_TYPE_HAND_OPEN = 6;
    static final int MG_GESTURE_TYPE_THUMB_UP = 7;
    static final int MG_GESTURE_TYPE_THUMB_DOWN = 8;
    static final int MG_GESTURE_TYPE_ROCK = 9;
    static final int MG_GESTURE_TYPE_NAMASTE = 10;
    static final int MG_GESTURE_TYPE_PALM_UP = 11;
    static final int MG_GESTURE_TYPE_FIST = 12;
    static final int MG_GESTURE_TYPE_INDEX_FINGER_UP = 13;
    static final int MG_GESTURE_TYPE_DOUBLE_FINGER_UP = 14;
    static final int MG_GESTURE_TYPE_VICTORY = 15;
    static final int MG_GESTURE_TYPE_BIG_V = 16;
    static final int MG_GESTURE_TYPE_PHONECALL = 17;
    static final int MG_GESTURE_TYPE_BEG = 18;
    static final int MG_GESTURE_TYPE_THANKS = 19;
    /**
     * Sizes every probability array, so a flat hand array is 5 + 20 = 25 floats, the length the
     * name inputHandArray25 refers to.
     */
    private static final int MG_GESTURE_TYPE_TYPE_COUNT = 20;

    /**
     * index is the hand's position in the native detection result and is passed back to native
     * recognizeGesture; rect holds coordinates truncated to int.
     */
    static class HandInfo {
        int index;
        float confidence;
        Rect rect;
        float[] gestureProbabilities;
    }

    /**
     * Fields match the order getFaceppConfig returns: min_hand_size, oritation, then roi left,
     * top, right, bottom at indices 0 to 5.
     */
    static class HandConfig {
        int roi_left;
        int roi_top;
        int roi_right;
        int roi_bottom;
        int min_hand_size;
        int oritation;

        @Override
        public String toString() {
            return "HandConfig{" +
                    "roi_left=" + roi_left +
                    ", roi_top=" + roi_top +
                    ", roi_right=" + roi_right +
                    ", roi_bottom=" + roi_bottom +
                    ", min_hand_size=" + min_hand_size +
                    ", oritation=" + oritation +
                    '}';
        }
    }

    /**
     * Zero means no native handler; every wrapper checks it before calling native code.
     */
    private long mHandle = 0;

    /**
     * Y is top + (bottom - top), which equals rect.bottom: top 100, bottom 250 gives 250.
     */
    private int mGestureLeftBottomX = 0;
    private int mGestureLeftBottomY = 0;

    /**
     * Written together with the other shared fields on every handArray2HandInfo call.
     */
    private int mRectH;
    private int mRectW;
    private int mRectLeft;
    private int mRectTop;

    private int mGestureCenterX = 0;
    private int mGestureCenterY = 0;

    boolean init(byte[] buffer){

        mHandle = createEggHandler(buffer);

        // True only when the native side returned a non-zero handle.
        return mHandle != 0;
    }

    void release(){
        if (mHandle != 0){
            releaseEggHandler(mHandle);
            // Set to 0 so the mHandle != 0 checks stop later calls from reaching the native side.
            mHandle = 0;
        }
    }

    int getGestureLeftBottomX() {
        return mGestureLeftBottomX ;
    }

    int getGestureLeftBottomY() {
        return mGestureLeftBottomY;
    }

    int getRectW() {
        return mRectW;
    }

    int getRectH() {
        return mRectH;
    }

    int getLeft() {
        return mRectLeft;
    }

    int getTop() {
        return mRectTop;
    }

    int getGestureCenterX() {
        return mGestureCenterX;
    }

    int getGestureCenterY() {
        return mGestureCenterY;
    }

    private native long createEggHandler(byte[] buffer);

    /**
     * Returns the native result, or -1 without a handle.
     */
    int setHandConfig(int min_hand_size, int oritation, int roi_left, int roi_top, int roi_right, int roi_bottom) {
        return mHandle != 0 ? setHandConfig(mHandle, min_hand_size, oritation, roi_left, roi_top, roi_right, roi_bottom) : -1;
    }

    private native int setHandConfig(long handle, int min_hand_size, int oritation, int roi_left, int roi_top, int roi_right, int roi_bottom);

    private native void releaseEggHandler(long handle);

    int[] getFaceppConfig() {
        return mHandle != 0 ? getFaceppConfig(mHandle) : null;
    }

    private native int[] getFaceppConfig(long handle);

    private native int detectGesture(long mHandle, byte[] yuvData, int imgWidth, int imgHeight, int stride, int oritation);

    float[] getHandInfo(int index) {
        return mHandle != 0 ? getHandInfo(mHandle, index) : null;
    }

    private native float[] getHandInfo(long handle, int index);

    float[] recognize(int indexInResult, float[] inputHandArray25){
        return mHandle != 0 ? recognizeGesture(mHandle, indexInResult, inputHandArray25) : null;
    }

    private native float[] recognizeGesture(long handle, int indexInResult, float[] inputHandArray25);

    /**
     * Returns null without a handle; otherwise reads indices 0 to 5, so the native array must hold
     * at least six ints.
     */
    HandConfig getHandConfig() {
        HandConfig handConfig = null;
        if (mHandle != 0){
            int[] faceppConfig = getFaceppConfig(mHandle);
            handConfig = new HandConfig();
            handConfig.min_hand_size = faceppConfig[0];
            handConfig.oritation = faceppConfig[1];
            handConfig.roi_left = faceppConfig[2];
            handConfig.roi_top = faceppConfig[3];
            handConfig.roi_right = faceppConfig[4];
            handConfig.roi_bottom = faceppConfig[5];
        }
        return handConfig;
    }

    /**
     * The native return value is discarded and nothing happens without a handle.
     */
    void setHandConfig(HandConfig config){
        if (mHandle != 0){
            setHandConfig(mHandle, config.min_hand_size, config.oritation, config.roi_left, config.roi_top, config.roi_right, config.roi_bottom);
        }
    }

    int recognize(byte[] yuvData, int imgWidth, int imgHeight, int stride, int oritation) {
        // Stays -1 when there is no handle, no hand reaches 0.9, or no probability exceeds 0.
        int index = -1;
        HandInfo[] detectResult = detect(yuvData, imgWidth, imgHeight, stride, oritation);
        if (detectResult != null){
            List<HandInfo> confidentHands = new ArrayList<>();
            for (HandInfo hm: detectResult){
                // Inclusive threshold: 0.9 passes, 0.89 is dropped.
                if (hm.confidence >= 0.9f){
                    confidentHands.add(hm);
                }
            }
            List<HandInfo> recognizeResult = new ArrayList<>();
            for (HandInfo detectHm: confidentHands){
                recognizeResult.add(recognizeGesture(detectHm));
            }
            StringBuilder confidences =new StringBuilder();
            // Strict comparison from 0 keeps the first maximum on ties; hand A peaking at 0.7 for
            // type 5 and hand B at 0.8 for type 7 yields 7.
            float maxValue = 0;
            // pick the gesture type with the highest probability over all recognized hands
            for (HandInfo hmm: recognizeResult){
                for (int i = 0; i < MG_GESTURE_TYPE_TYPE_COUNT; i++){
                    if (hmm.gestureProbabilities[i] > maxValue){
                        maxValue = hmm.gestureProbabilities[i];
                        index = i;
                        Log.e("XXXX", "recognize rect: " + "left:" + hmm.rect.left + " right:" + hmm.rect.right + " h:" + hmm.rect.height() + " w:" + hmm.rect.width() + " top:" + hmm.rect.top + " bottom:" + hmm.rect.bottom + " centorX:" + hmm.rect.centerX() + " centorY: " + hmm.rect.centerY());
                    }
                }
            }
        }
        return index;
    }

    /**
     * Returns null when there is no handle, like the other wrappers. Each getHandInfo call parses its result
     * through handArray2HandInfo, so the mGesture* and mRect* fields end up holding the last hand
     * read.
     */
    HandInfo[] detect(byte[] yuvData, int imgWidth, int imgHeight, int stride, int oritation){
        if (mHandle == 0){
            return null;
        }
        // The returned count sizes the array; zero gives an empty, non-null array that makes
        // recognize return -1.
        int count = detectGesture(mHandle, yuvData, imgWidth, imgHeight, stride, oritation);
        HandInfo[] detectResult = new HandInfo[count];
        for (int i =0; i < count; i++){
            float[] info = getHandInfo(mHandle, i);
            // Parsing each hand overwrites the shared fields, so after the loop they describe hand
            // count - 1.
            HandInfo handInfo = handArray2HandInfo(info);
            // Set after parsing because the flat array does not carry the index.
            handInfo.index = i;
            detectResult[i] = handInfo;
        }
        return detectResult;
    }

    // array layout: confidence, rect left/top/right/bottom, then the gesture probabilities
    private HandInfo handArray2HandInfo(float[] info){

        // Needs at least 25 floats; float-to-int casts truncate toward zero, so 12.9 becomes 12.
        HandInfo handinfo = new HandInfo();
        handinfo.confidence = info[0];
        Rect rect = new Rect();

        rect.left = (int) info[1];
        rect.top = (int) info[2];
        rect.right = (int) info[3];
        rect.bottom = (int) info[4];
        handinfo.rect = rect;

        // Shared state overwritten per parsed hand, read back through the getters.
        mGestureLeftBottomX = rect.left;
        mGestureLeftBottomY = rect.top + (rect.bottom-rect.top);

        mGestureCenterX = rect.centerX();
        mGestureCenterY = rect.centerY();

        mRectLeft = rect.left;
        mRectTop = rect.top;
        mRectH = rect.height();
        mRectW = rect.width();

        handinfo.gestureProbabilities = new float[MG_GESTURE_TYPE_TYPE_COUNT];

        // i starts at 5 to skip confidence and the four rect values while j fills 0 to 19.
        for (int i = 5, j = 0; j < MG_GESTURE_TYPE_TYPE_COUNT; i++, j++){
            handinfo.gestureProbabilities[j] = info[i];
        }
        return handinfo;
    }

    HandInfo recognizeGesture(HandInfo handInfo){
        // Packs the same 25-float layout handArray2HandInfo reads, so the native call sees the
        // detection data in its original order.
        float[] handInfoArr = new float[5 + MG_GESTURE_TYPE_TYPE_COUNT];

        handInfoArr[0] = handInfo.confidence;
        handInfoArr[1] = handInfo.rect.left;
        handInfoArr[2] = handInfo.rect.top;
        handInfoArr[3] = handInfo.rect.right;
        handInfoArr[4] = handInfo.rect.bottom;

        for (int i = 5, j = 0; j < MG_GESTURE_TYPE_TYPE_COUNT; i++, j++){
            handInfoArr[i] = handInfo.gestureProbabilities[j];
        }

        // Within this class it is reached only through recognize, after detect has required a
        // non-zero handle; parsing the result overwrites the shared fields again.
        float[] ret = recognizeGesture(mHandle, handInfo.index, handInfoArr);

        return handArray2HandInfo(ret);
    }

    static {
        // Runs once when the class is initialized, before any native method can be called.
        Utils.loadLibrary("faceppjni");
    }
}
