package com.zhpan.bannerview.holder;

import android.view.View;

/** Stand-in for zhpan BannerViewPager 2.x: shows one banner item in the page inflated from getLayoutId(). */
public interface ViewHolder<T> {

    int getLayoutId();

    void onBind(View itemView, T data, int position, int size);
}
