package com.velvinia.yanglaobang.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 优质机构
 */
public class ExcellentOrganizationActivity extends BaseActivity{


    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.rvCompanyList)
    private RecyclerView mRvCompanyList;   //单位列表
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excellent_organization);
        x.view().inject(this);

        mTvTitle.setText(getResources().getString(R.string.excellent_organization));
    }

    /**
     * 返回事件
     */
    private void backEvent(){
        finish();
    }

    /**
     * Back closes the screen; every key returns false, so none is reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backEvent();
                break;
        }
        return false;
    }

    /**
     * 按钮事件处理
     *
     * @param view
     */
    @Event(value = {R.id.llBack})
    private void clickEvent(View view) {
        // Taps that CheckDoubleClickUtil treats as a double click are ignored. The only handled
        // view is llBack, which finishes the activity.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.llBack:    //返回
                    backEvent();
                    break;

            }
        }
    }
}
