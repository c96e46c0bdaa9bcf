package com.zhpan.bannerview.utils;

import android.content.res.Resources;

/** Stand-in for zhpan BannerViewPager 2.x: dp to pixels on this device. */
public final class BannerUtils {

    private BannerUtils() {
    }

    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
