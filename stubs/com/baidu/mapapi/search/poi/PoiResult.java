package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/** Stand-in for the Baidu search SDK's PoiResult: the places a search found. */
public class PoiResult {
    private final List<PoiInfo> mPoiList;

    PoiResult(List<PoiInfo> poiList) {
        mPoiList = poiList;
    }

    public List<PoiInfo> getAllPoi() {
        return mPoiList;
    }
}
