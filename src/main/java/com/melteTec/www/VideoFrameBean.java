/*
 * Public holder for one raw frame's bytes, along with either its size, rotation and format or a
 * timestamp.
 */
package com.melteTec.www;

public class VideoFrameBean {
    public byte[] frameData;
    public long timeStamp;
    public int rotation;
    public int mFrameWidth = 640;
    public int mFrameHeight = 480;
    public int mImageFormat = 0;
    /**
     * Stores the caller's array reference, and timeStamp stays 0.
     */
    public VideoFrameBean(byte[] frameData,int width, int height, int rotation, int imageFormat) {
        this.frameData = frameData;
        this.rotation = rotation;
        this.mFrameWidth = width;
        this.mFrameHeight = height;
        this.mImageFormat = imageFormat;
    }

    /**
     * Keeps the 640 by 480 default size, format 0 and rotation 0.
     */
    public VideoFrameBean(byte[] frameData, long timeStamp) {
        this.frameData = frameData;
        this.timeStamp = timeStamp;
    }
}
