/*
 * Shows the user's messages as a paged list: pulling down starts again at page 1, and pulling up
 * fetches the next page, each after a one-second delay. onCreate requests page 1 if a network is
 * available and then installs the listeners. getData's asynchronous callback appends each entry to
 * mMessageList and then builds a MessageAdapter over it or notifies the existing one. page,
 * totalPage, refreshType and adapter are shared by the listeners and the callback, and totalPage
 * from the last response that carried a list decides when load-more stops.
 */
package com.velvinia.yanglaobang.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.MessageAdapter;
import com.velvinia.yanglaobang.model.MessageModel;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyMessageActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    @ViewInject(R.id.rvMessageList)
    private RecyclerView mRvMessageList;

    /**
     * One-based page number sent with each request. Refresh resets it to 1, load-more raises it
     * before sending, and a failed load-more lowers it again.
     */
    public int page = 1;
    /**
     * Starts at 1, so a load-more before any list has arrived ends at once with no more data.
     */
    private int totalPage = 1;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    /**
     * The one list each MessageAdapter is built over. It is cleared in place and appended to but
     * never replaced.
     */
    private List<MessageModel> mMessageList = new ArrayList<>();

    private MyMessageActivity mContext;
    /**
     * Null until the first response that carries a list. A refresh of a non-empty list sets it
     * back to null, which makes the next response build a new one.
     */
    private MessageAdapter adapter;
    /**
     * True when the next successful response should build a new adapter, false when it should only
     * notify the existing one (a new one is built if there is none).
     */
    private boolean refreshType = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(R.string.my_message));
        mContext = this;
        if (isNetworkAvaliable(this)){
            // The first page is requested before initData installs the listeners. Because
            // refreshType starts true, the response builds the adapter.
            getData();
        }
        initData();
    }

    /**
     * Each call sets a new layout manager and a new adapter over the same mMessageList, replacing
     * what the RecyclerView showed before.
     */
    private void initRecyclerView(){

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvMessageList.setLayoutManager(manager);
        adapter = new MessageAdapter(this,mMessageList);
        mRvMessageList.setAdapter(adapter);
    }

    private void initData() {

        //顶部刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshType = true;
                        page = 1;
                        // With an empty list the old adapter is kept, but refreshType is already
                        // true, so the response still rebuilds it.
                        if (mMessageList.size() > 0){
                            mMessageList.clear();
                            if (adapter != null){
                                // Notified before the reference is dropped, so the attached
                                // adapter shows the empty list until a new one is set.
                                adapter.notifyDataSetChanged();
                            }
                            adapter = null;
                        }
                        if (isNetworkAvaliable(mContext)){
                            getData();
                        }
                        // Called right after the request is sent, not when its response arrives.
                        refreshLayout.finishRefresh();

                        refreshLayout.resetNoMoreData();//恢复上拉状态
                    }
                }, 1000);
            }
        });
        //底部加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshType = false;
                        // For example, at page 1 of totalPage 2 page becomes 2 and is requested.
                        // At page 2 of 2 no request is sent and the footer shows no more data.
                        if (page >= totalPage){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            if (isNetworkAvaliable(mContext)){
                                // Raised only when a request goes out, so without a network the
                                // next pull tries the same page.
                                page ++;
                                getData();
                            }
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back finishes the activity, and every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            backEvent();
        }
        return false;
    }

    private void backEvent(){
        finish();
    }

    /**
     * Bound by xUtils to llBack. Clicks that CheckDoubleClickUtil reports as double clicks are
     * ignored.
     */
    @Event(value = {R.id.llBack})
    private void clickEvent(View v){
        if (CheckDoubleClickUtil.isDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.llBack:
                backEvent();
                break;

        }
    }

    /**
     * Posts one page of user.message.list and appends the type, content and create_time of each
     * entry. A code other than 1 shows msg. A null list or a parse error changes nothing; a
     * transport failure shows a network error and takes back the page a load-more advanced.
     */
    private void getData(){
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str",randomString);
            params.addBodyParameter("timestamp",timestamp);
            params.addBodyParameter("method","user.message.list");
            params.addBodyParameter("page",page + "");
            // MD5 over the key, the method name, randomString and timestamp in that order. It must
            // use the same random_str and timestamp sent above.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_API_SIGN_KEY" + "user.message.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    try {
                        JSONObject jsonObjectResult = new JSONObject(result);
                        int code = jsonObjectResult.optInt("code");
                        if( code == 1){
                            JSONObject date = jsonObjectResult.optJSONObject("response_data");
                            // isNull covers both a missing list and a null list, and either one
                            // skips parsing, totalPage and the adapter.
                            if (!date.isNull("list")){
                                JSONArray messageJsonArray = date.optJSONArray("list");
                                int is = messageJsonArray.length();
                                for (int i = 0; i < is; i ++){
                                    MessageModel item = new MessageModel();
                                    JSONObject tempJsonObject = messageJsonArray.optJSONObject(i);
                                    item.setType(tempJsonObject.optString("type"));
                                    item.setContent(tempJsonObject.optString("content"));
                                    item.setTime(tempJsonObject.optString("create_time"));
                                    mMessageList.add(item);
                                }
                                // optInt yields 0 when total_page is missing, so the next
                                // load-more stops straight away.
                                totalPage = date.optInt("total_page");
                                // A refresh, or any response finding the adapter set to null,
                                // rebuilds it, while load-more only notifies it.
                                if (refreshType || adapter == null){
                                    initRecyclerView();
                                }else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else {
                            showToast(jsonObjectResult.optString("msg"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A load-more that advanced page before sending puts it back, for example from
                    // 3 to 2, so the next pull retries page 3.
                    if (!refreshType){
                        page --;
                    }
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
