/*
 * Builds a popup for choosing a service time. Nine time rows and a cancel label all report to the
 * single click listener passed in by the caller, which tells them apart by view id. The popup
 * fills its parent, lets the soft keyboard resize it, and has no background drawable.
 */
package com.velvinia.yanglaobang.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velvinia.yanglaobang.R;

/**
* 选择服务时间
*/
public class PopupWindowSelectTime extends PopupWindow {

	private View.OnClickListener onClickListener;
	private Activity mActivity;
	
	
	public PopupWindowSelectTime(Activity activity, View.OnClickListener itemsOnClick){
        super();
        mActivity = activity;
        // The listener must be stored before initView runs, because initView reads this field when
        // wiring the rows; in the other order every row would get a null listener.
        onClickListener = itemsOnClick;
       initView(activity);
    }

    /** 初始化布局 */
    @SuppressLint("InflateParams")
	private void initView(Context context) {
        // Inflated with no parent, so the root element's layout params are not applied; the
        // setWidth and setHeight calls below decide the size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_select_time, null);
        contentView.findViewById(R.id.llTime1).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.llTime2).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.llTime3).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.llTime4).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.llTime5).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.llTime6).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.llTime7).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.llTime8).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.llTime9).setOnClickListener(onClickListener);
        // The cancel label gets the same listener, so the caller must handle tvCancel, for example
        // by dismissing the popup.
        contentView.findViewById(R.id.tvCancel).setOnClickListener(onClickListener);
        
        setContentView(contentView);
        // 设置弹出窗体的宽和高
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Both dimensions match the parent, so the popup covers the whole area it is shown over.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // With ADJUST_RESIZE, the popup is resized when the soft keyboard appears.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置弹出窗体的背景
        setBackgroundDrawable(null);
    }

	
}
