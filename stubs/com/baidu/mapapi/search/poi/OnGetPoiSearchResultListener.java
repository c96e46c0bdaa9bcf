package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu search SDK's OnGetPoiSearchResultListener: receives a search's result. */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult poiResult);
}
