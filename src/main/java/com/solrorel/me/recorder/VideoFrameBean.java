/*
 * Holds one raw frame buffer; the first constructor fills size, rotation and format, while the
 * second fills only the timestamp and keeps the 640x480 size and 0 format defaults.
 */
package com.solrorel.me.recorder;

public class VideoFrameBean {

    public byte [] frameData;

    public int mFrameWidth = 640;
    public int mFrameHeight = 480;
    public int rotation;

    //帧时间戳
    public long timeStamp;

    public int mImageFormat = 0;

    public VideoFrameBean(byte[] srcData, int previewWidth, int previewHeight, int rotation, int format) {
        frameData = srcData;
        this.rotation = rotation;
        mFrameWidth = previewWidth;
        mFrameHeight = previewHeight;
        mImageFormat = format;

    }

    public VideoFrameBean(byte[] srcData, long time) {
        frameData = srcData;
        timeStamp = time;

    }

}
