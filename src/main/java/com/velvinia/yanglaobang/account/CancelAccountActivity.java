/*
 * Shows a screen titled "more" whose only actions are going back and opening
 * ApplyCancelAccountActivity. Clicks arrive through the xUtils @Event handler and are filtered by
 * the double-click check.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CancelAccountActivity extends BaseActivity {
    private Context mContext;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        // Must follow setContentView so mTvTitle and the click handler bind to the inflated
        // layout.
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.more));
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            backEvent();
        }
        // Back finishes the activity; false is returned for every key.
        return false;
    }

    @Event({R.id.llBack, R.id.rlCancelAccount})
    private void clickEvent(View v) {
        // Rapid repeat taps are ignored, so the apply screen is not opened twice.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.llBack:
                    backEvent();
                    break;
                case R.id.rlCancelAccount:
                    // Started without asking for a result, so this screen stays on the back stack
                    // behind it.
                    Intent intent = new Intent(this, ApplyCancelAccountActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }
}
