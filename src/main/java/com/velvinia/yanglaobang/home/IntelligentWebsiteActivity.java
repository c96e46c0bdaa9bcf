/*
 * Screen that shows a title and loads one web page, both chosen by the integer extra index, which
 * picks the title string and goes into the URL query. The back key and the back button both close
 * the screen.
 */
package com.velvinia.yanglaobang.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.Const;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 智能建站、建站模板、海报模板、推广（index 1-4）及机构网站（index 5，带 id、cart）的网页
 */
public class IntelligentWebsiteActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.webView)
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_website);
        x.view().inject(this);
        // Defaults to 1; the title array is read at index minus one, so index 1 shows the first
        // title and index 5 the fifth.
        int index = getIntent().getIntExtra("index", 1);
        mTvTitle.setText(getResources().getStringArray(R.array.website_titles)[index - 1]);
        String url = Const.BASEURL + "/page?index=" + index;
        if (index == 5) {
            // Only for index 5, the id and cart extras are appended as given; an absent extra is
            // concatenated as the text null.
            url += "&id=" + getIntent().getStringExtra("id") + "&cart=" + getIntent().getStringExtra("cart");
        }
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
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
