// Stand-in for the Baidu location SDK's BDLocation: one fix taken from Android's LocationManager.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final float speed;
    private final float radius;
    private final int locType;
    private final String coorType;

    BDLocation(Location location, int locType, String coorType) {
        // Coordinates stay as given whatever coorType says; the SDK converts them to it.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        speed = location.getSpeed() * 3.6f;     // the SDK gives km/h, Android m/s
        radius = location.getAccuracy();
        this.locType = locType;
        this.coorType = coorType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public String getCoorType() {
        return coorType;
    }

    // No address is requested from the SDK, so it has no district.
    public String getDistrict() {
        return null;
    }

    // Only indoor fixes have a floor.
    public String getFloor() {
        return null;
    }
}
