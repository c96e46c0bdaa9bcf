package com.zhpan.bannerview.holder;

/** Stand-in for zhpan BannerViewPager 2.x: makes the ViewHolder of each banner page. */
public interface HolderCreator<VH extends ViewHolder> {

    VH createViewHolder();
}
