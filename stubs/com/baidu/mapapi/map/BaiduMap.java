package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Baidu map SDK's BaiduMap: the centre and the markers of a {@link MapView}. */
public class BaiduMap {
    private final MapView mView;
    LatLng center;
    final List<LatLng> markers = new ArrayList<>();

    BaiduMap(MapView view) {
        mView = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        center = update.target;
        mView.invalidate();
    }

    public void addOverlay(MarkerOptions options) {
        markers.add(options.position);
        mView.invalidate();
    }
}
