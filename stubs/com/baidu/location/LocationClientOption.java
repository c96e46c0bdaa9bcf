package com.baidu.location;

/** Stand-in for the Baidu location SDK (com.baidu.location): what a LocationClient reports and how often. */
public class LocationClientOption {

    int scanSpan;
    boolean isNeedAddress;
    boolean isNeedLocationPoiList;
    boolean openGps;

    /** The coordinate system name; the stand-in reports the set fix as it is. */
    public void setCoorType(String coorType) {
    }

    /** 0: one fix per start(); 1000 ms or more: a fix every scanSpan ms while started. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    /** With GPS the fix is a GPS fix (61), else a network fix (161). */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
