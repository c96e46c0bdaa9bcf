/*
 * Shows the first step of applying to cancel the account: the user must tick an agreement checkbox
 * before Next leads to AuthenticationActivity. The agreement text opens in
 * CancelAccountProtocolActivity, and the checkbox state is mirrored in the Next button's
 * background.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ApplyCancelAccountActivity extends BaseActivity{

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.cbProtocol)
    private CheckBox mCbProtocol;
    @ViewInject(R.id.btnNext)
    private Button mBtnNext;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_cancel_account);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText("申请注销账号");
    }

    //返回操作处理
    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event(value = {R.id.llBack, R.id.cbProtocol, R.id.tvProtocol, R.id.btnNext})
    private void clickEvent(View v) {
        // Returns early when this click follows the previous one too closely, so a fast double tap
        // does not open a screen twice.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.cbProtocol:
                // The click arrives after the checkbox has toggled, so isChecked already gives the
                // new state: a blue button when ticked, grey when not.
                if (mCbProtocol.isChecked()) {
                    mBtnNext.setBackgroundResource(R.drawable.corner_blue);
                } else {
                    mBtnNext.setBackgroundResource(R.drawable.corner_grey);
                }
                break;
            case R.id.tvProtocol:
                intent = new Intent(this, CancelAccountProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.btnNext:
                // Without the tick, Next does nothing and shows no message.
                if (mCbProtocol.isChecked()) {
                    intent = new Intent(this, AuthenticationActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
