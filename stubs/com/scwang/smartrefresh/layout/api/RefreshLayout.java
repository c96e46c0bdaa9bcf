package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): the refresh layout as the app sees it
 * (the members the app calls).
 */
public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** The layout view itself (the app posts delayed work on it). */
    ViewGroup getLayout();

    /** Ends the pull-down refresh. */
    RefreshLayout finishRefresh();

    /** Ends a load-more; the end of the list may load more again. */
    RefreshLayout finishLoadMore();

    /** Ends a load-more; no further load-more until {@link #resetNoMoreData()}. */
    RefreshLayout finishLoadMoreWithNoMoreData();

    /** Lets the end of the list load more again. */
    RefreshLayout resetNoMoreData();
}
