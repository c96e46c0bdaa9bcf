/*
 * start() replaces any pending delivery with one, so repeated starts before the main looper runs
 * give a single fix; the option's address and nearby-place flags are read when that delivery runs,
 * not when the option is set.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (com.baidu.location): a location device whose fix comes from the
 * system properties location.lat, location.lng, location.city, location.street and location.poi (nearby
 * place names, comma-separated); start() delivers it once to the listeners on the main thread.
 */
public class LocationClient {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readFix();
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stop() {
        mHandler.removeCallbacks(mDeliver);
    }

    private BDLocation readFix() {
        List<Poi> poiList = null;
        if (mOption.isNeedLocationPoiList) {
            poiList = new ArrayList<>();
            for (String name : System.getProperty("location.poi", "天安门广场,王府井").split(",")) {
                if (!name.trim().isEmpty()) {
                    poiList.add(new Poi(name.trim()));
                }
            }
        }
        boolean address = mOption.isNeedAddress;
        return new BDLocation(BDLocation.TypeGpsLocation,
                Double.parseDouble(System.getProperty("location.lat", "39.915")),
                Double.parseDouble(System.getProperty("location.lng", "116.404")),
                address ? System.getProperty("location.city", "北京市") : null,
                address ? System.getProperty("location.street", "东长安街") : null,
                poiList);
    }
}
