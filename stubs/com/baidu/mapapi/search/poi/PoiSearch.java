/*
 * Answers searches from the bundled places.txt, read once and shared by every instance, instead of
 * querying the Baidu service, and filters and sorts the places locally. Each search posts its
 * whole match list, unpaged, to the listener on the main thread, and destroy() drops the listener
 * so that answers still queued are discarded.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's PoiSearch (a place search server): searches the places of places.txt
 * (name|address|city|lat|lng a line) by keyword (in the name or the address) within a city, or by distance
 * from a point within a radius, nearest first; like the real SDK it answers later, on the main thread.
 */
public class PoiSearch {
    private static List<PoiInfo> sPlaces;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : places()) {
            if (poi.city.equals(option.city) && matches(poi, option.keyword)) {
                found.add(poi);
            }
        }
        return answer(found);
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : places()) {
            if (matches(poi, option.keyword) && distance(option.location, poi.location) <= option.radius) {
                found.add(poi);
            }
        }
        found.sort(Comparator.comparingDouble(poi -> distance(option.location, poi.location)));
        return answer(found);
    }

    /** No result is delivered after this. */
    public void destroy() {
        mListener = null;
    }

    private boolean answer(List<PoiInfo> found) {
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onGetPoiResult(new PoiResult(found));
            }
        });
        return true;
    }

    private static boolean matches(PoiInfo poi, String keyword) {
        return poi.name.contains(keyword) || poi.address.contains(keyword);
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static synchronized List<PoiInfo> places() {
        if (sPlaces == null) {
            List<PoiInfo> places = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    PoiSearch.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split("\\|");
                    if (fields.length == 5) {
                        PoiInfo poi = new PoiInfo();
                        poi.name = fields[0];
                        poi.address = fields[1];
                        poi.city = fields[2];
                        poi.location = new LatLng(Double.parseDouble(fields[3]), Double.parseDouble(fields[4]));
                        places.add(poi);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sPlaces = places;
        }
        return sPlaces;
    }
}
