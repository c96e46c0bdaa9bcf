/*
 * Shows the About Us screen with its title set in code and handles taps on the back bar and the
 * two agreement links: back closes the activity, and each link opens its own protocol screen.
 * Every tap passes a double-click check first, so a second quick tap is dropped before anything
 * runs.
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

/**
 * 关于我们界面
 */
public class AboutUsActivity extends BaseActivity {


    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;


    private Context mContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Injection has to come after setContentView, because the annotated views are looked up in
        // the inflated layout, and mTvTitle stays null until this runs.
        x.view().inject(this);
        mContext = this;

        mTvTitle.setText("关于我们");
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the activity, and the method returns false for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event(value = {R.id.llBack, R.id.tvService, R.id.tvSecret})
    private void clickEvent(View view) {
        if(CheckDoubleClickUtil.isDoubleClick()){
            return;
        }

        Intent intent = null;
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.tvService:    //服务协议
                intent = new Intent(this, ServiceProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.tvSecret: //隐私协议
                intent = new Intent(this, SecretProtocolActivity.class);
                startActivity(intent);
                break;
        }
    }


}
