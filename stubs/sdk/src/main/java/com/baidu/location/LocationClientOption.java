package com.baidu.location;

/**
 * Stand-in for Baidu location's LocationClientOption. LocationClient's stand-in heeds the scan
 * span and whether the address and its description are wanted; it has no GPS, cache or process
 * of its own, so the other settings change nothing.
 */
public class LocationClientOption {
    int scanSpan;
    boolean needAddress;
    boolean needLocationDescribe;

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }

    /**
     * These setters store nothing here; in the SDK they set the mode, coordinates, GPS and
     * caching.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setEnableSimulateGps(boolean enableSimulateGps) {
    }
}
