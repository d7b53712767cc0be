package com.baidu.location;

/** Stand-in for Baidu location's BDLocation: a network fix (type 161) that LocationClient's stand-in reports. */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String address;
    private final String locationDescribe;

    BDLocation(double latitude, double longitude, String address, String locationDescribe) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.locationDescribe = locationDescribe;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        // Fixed in this stub, unlike Baidu's class, which reports each fix's own type, such as GPS
        // or network.
        return 161;
    }

    public String getAddrStr() {
        return address;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
