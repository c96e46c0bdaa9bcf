/*
 * Builds a full-screen popup with four sort choices: no limit, best rated, nearest and most
 * orders. All four are wired to the caller's one click listener, which tells them apart by view
 * id. The popup does not dismiss itself when a choice is made.
 */
package com.velvinia.yanglaobang.worker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velvinia.yanglaobang.R;

/**
 * 智能排序：不限、评价最高、距离最近、接单最多，点击交给调用方的监听
 */
public class PopupWindowIntelligentSort extends PopupWindow {

    @SuppressLint("InflateParams")
    public PopupWindowIntelligentSort(Activity activity, View.OnClickListener itemsOnClick) {
        super();
        // Inflated without a parent; the window size comes from setWidth and setHeight below.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_intelligent_sort, null);
        contentView.findViewById(R.id.tvNoLimit).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.tvHighestComment).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.tvNearDistance).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.tvOrderMost).setOnClickListener(itemsOnClick);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A null background leaves the window without one; callers can set their own before
        // showing it.
        setBackgroundDrawable(null);
    }
}
