package com.baidu.location;

/** Stand-in for the Baidu location SDK (com.baidu.location): what a LocationClient reports. */
public class LocationClientOption {

    boolean isNeedAddress;
    boolean isNeedLocationPoiList;

    /** The coordinate system name; the stand-in reports the set fix as it is. */
    public void setCoorType(String coorType) {
    }

    /** The stand-in gives one fix per start(), as the app's 0 asks. */
    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    /** The stand-in's fix is always a GPS fix (61). */
    public void setOpenGps(boolean openGps) {
    }
}
