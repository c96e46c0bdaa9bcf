/*
 * Full-screen popup with rlWechat, rlWechatCircle and tvCancel rows, all wired to the caller's
 * single listener, which tells them apart by view id; showing and dismissing are left to the
 * caller.
 */
package com.velvinia.yanglaobang.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velvinia.yanglaobang.R;

/**
 * 分享到：微信好友、朋友圈、取消，点击交给调用方的监听
 */
public class PopupWindowShare extends PopupWindow {

    @SuppressLint("InflateParams")
    public PopupWindowShare(Activity activity, View.OnClickListener itemsOnClick) {
        super();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_share, null);
        contentView.findViewById(R.id.rlWechat).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.rlWechatCircle).setOnClickListener(itemsOnClick);
        contentView.findViewById(R.id.tvCancel).setOnClickListener(itemsOnClick);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // No background drawable is set, so only the inflated layout's own appearance shows.
        setBackgroundDrawable(null);
    }
}
