/*
 * Text page that shows a title and a body from two string resource ids fixed at construction. The
 * no-argument constructor uses the service agreement, and subclasses pass other ids through the
 * protected constructor. The back key finishes the page, and so does the back button unless
 * CheckDoubleClickUtil reports the tap as a repeat.
 */
package com.velvinia.yanglaobang.account;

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
 * 服务协议；隐私政策、注销协议是同一页面，只换标题和正文
 */
public class ServiceProtocolActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvContent)
    private TextView mTvContent;
    /**
     * Set once in the constructor and read in onCreate after the views are injected.
     */
    private final int titleId;
    private final int contentId;

    /**
     * The system creates activities through a public no-argument constructor, so each subclass
     * supplies its own and passes its ids up from there.
     */
    public ServiceProtocolActivity() {
        this(R.string.service_protocol_title, R.string.service_protocol_content);
    }

    protected ServiceProtocolActivity(int titleId, int contentId) {
        this.titleId = titleId;
        this.contentId = contentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(titleId));
        mTvContent.setText(getResources().getString(contentId));
    }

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

    @Event({R.id.llBack})
    private void clickEvent(View view) {
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            backEvent();
        }
    }
}
