/*
 * Collects the fields of one tracking record through setters and returns them through getters.
 * Every field starts null, and this class neither checks nor converts anything.
 */
package com.solrorel.me.bean;

/**
 * What the player reports about one viewing for the analytics tracker.
 */
public class VideoTrackInfo {
    /**
     * category, operation, event and page are free strings; no set of allowed values is enforced
     * here.
     */
    private String category;
    private String operation;
    private String event;
    private String page;
    private String videoId;
    /**
     * Durations and counts are kept as text, so their units and number format are whatever the
     * calling code writes. Reading them as numbers needs parsing, which may fail.
     */
    private String watchTime;
    private String bufferTime;
    private String bufferCount;
    /**
     * Set independently of the viewing fields, and null if the caller never sets it.
     */
    private String networkType;
    private String simOperatorName;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(String watchTime) {
        this.watchTime = watchTime;
    }

    public String getBufferTime() {
        return bufferTime;
    }

    public void setBufferTime(String bufferTime) {
        this.bufferTime = bufferTime;
    }

    public String getBufferCount() {
        return bufferCount;
    }

    public void setBufferCount(String bufferCount) {
        this.bufferCount = bufferCount;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getSimOperatorName() {
        return simOperatorName;
    }

    public void setSimOperatorName(String simOperatorName) {
        this.simOperatorName = simOperatorName;
    }
}
