package com.baidu.location;

import java.util.List;

/** Stand-in for the Baidu location SDK (com.baidu.location): one fix, its address and nearby places. */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String street;
    private final List<Poi> poiList;

    BDLocation(int locType, double latitude, double longitude, String city, String street, List<Poi> poiList) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.street = street;
        this.poiList = poiList;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Null unless the option asked for the address. */
    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    /** Null unless the option asked for the nearby places. */
    public List<Poi> getPoiList() {
        return poiList;
    }
}
