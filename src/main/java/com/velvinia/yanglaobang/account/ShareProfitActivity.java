/*
 * Shows the share-for-profit screen, whose two buttons open either a share popup or a scan-invite
 * popup. Taps inside the share popup go through itemsOnClick to shareWechat or shareCircle. Each
 * of these decodes the launcher icon, passes it through PhotoUtils.changeColor, and sends a web
 * link carrying the stored "id" via WxShareUtil, to a chat or to the timeline. It then dismisses
 * the popup. title and content are the fixed heading and text of every shared link.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.YanglaobangApplication;
import com.velvinia.yanglaobang.home.PopupWindowShare;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.PhotoUtils;
import com.velvinia.yanglaobang.util.WxShareUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShareProfitActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    private Context mContext;
    /**
     * A new popup is created on each tap of the share button, and dismissPopupWindow acts only on
     * the most recent one.
     */
    private PopupWindowShare popupWindowShare;
    /**
     * A new popup is created on each tap of the scan button, and dismissScanPopupWindow acts only
     * on the most recent one.
     */
    private PopupWindowInviteScan popupWindowInviteScan;
    private String title = "自用省钱，分享赚钱";
    private String content = "成功邀请商家入驻，领58元现金红包";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_profit);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.share_profit));
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event(value = {R.id.llBack, R.id.tvShareInvite, R.id.tvScanInvite})
    private void clickEvent(View view) {
        // Repeated quick taps are ignored, so one fast double tap cannot stack two popups.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.tvShareInvite:
                showShareDialog();
                break;
            case R.id.tvScanInvite:
                showScanDialog();
                break;
        }
    }

    private void showShareDialog() {
        popupWindowShare = new PopupWindowShare(ShareProfitActivity.this, itemsOnClick);
        popupWindowShare.setBackgroundDrawable(new ColorDrawable(0x55000000));
        // The popup is anchored to the window's decor view with zero offsets.
        popupWindowShare.showAtLocation(ShareProfitActivity.this.getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0);
    }

    public void shareCircle() {
        try {
            // The thumbnail is decoded from the launcher icon on every share and run through
            // PhotoUtils.changeColor before sending.
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            thumb = PhotoUtils.changeColor(thumb);
            // Timeline share. shareWechat below differs only in calling shareWebSession.
            WxShareUtil.shareWebTimeline(mContext, YanglaobangApplication.getInstance().msgApi, "https://www.eldercare.example/index/activity?uid=" + CommonMethod.getData("id", ""), title, content, thumb);
            // The popup is dismissed only after the share call returns. If anything throws, the
            // exception is printed and the popup stays open.
            dismissPopupWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareWechat() {
        try {
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            thumb = PhotoUtils.changeColor(thumb);
            WxShareUtil.shareWebSession(mContext, YanglaobangApplication.getInstance().msgApi, "https://www.eldercare.example/index/activity?uid=" + CommonMethod.getData("id", ""), title, content, thumb);
            dismissPopupWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes taps inside the share popup. Ids not listed here fall through with no action.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlWechat:
                    shareWechat();
                    break;
                case R.id.rlWechatCircle:
                    shareCircle();
                    break;
                case R.id.tvCancel:
                    dismissPopupWindow();
                    break;
                default:
                    break;
            }

        }
    };

    public void dismissPopupWindow() {
        try {
            // Dismisses only when a popup exists, is showing and the activity is not finishing, so
            // calls after a share or on a closed popup do nothing.
            if (popupWindowShare != null && popupWindowShare.isShowing() && !isFinishing()) {
                popupWindowShare.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showScanDialog() {
        popupWindowInviteScan = new PopupWindowInviteScan(ShareProfitActivity.this);
        popupWindowInviteScan.setBackgroundDrawable(new ColorDrawable(0x55000000));
        popupWindowInviteScan.showAtLocation(ShareProfitActivity.this.getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0);
    }

    public void dismissScanPopupWindow() {
        try {
            // Same guards as dismissPopupWindow, applied to the scan-invite popup.
            if (popupWindowInviteScan != null && popupWindowInviteScan.isShowing() && !isFinishing()) {
                popupWindowInviteScan.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
