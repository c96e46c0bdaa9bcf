/*
 * GridLayoutManager subclass with only the four-argument constructor; all measuring and layout
 * behavior is inherited unchanged.
 */
package com.velvinia.yanglaobang.picture;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 网格布局；RecyclerView 高度为 wrap_content 时，自动测量会铺开全部行（可放在滚动视图里）
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
