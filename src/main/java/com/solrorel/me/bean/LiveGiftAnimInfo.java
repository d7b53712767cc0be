/*
 * Serializable holder for one gift animation: a long timestamp plus gift path and gift type
 * strings, each with a plain getter and setter.
 */
package com.solrorel.me.bean;

import java.io.Serializable;

public class LiveGiftAnimInfo implements Serializable {

    /**
     * Kept as a primitive long, so an instance that was never set reads 0 rather than null.
     */
    private long timeStamp;
    private String giftPath;
    private String  giftType;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getGiftPath() {
        return giftPath;
    }

    public void setGiftPath(String giftPath) {
        this.giftPath = giftPath;
    }

    public String getGiftType() {
        return giftType;
    }

    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }
}
