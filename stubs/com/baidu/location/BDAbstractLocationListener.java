package com.baidu.location;

/** Stand-in for the Baidu location SDK (com.baidu.location): receives the fixes of a LocationClient. */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);

    /** Wi-Fi hotspot news: the stand-in device sends none. */
    public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }

    /** Diagnostics of a failed fix: the stand-in device sends none. */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
