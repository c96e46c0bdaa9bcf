/*
 * Lists the needs for one service sub-category, whose sub_id and title come from the intent, with
 * pull-to-refresh and paged load-more. getData posts require.list for the current page and the
 * stored coordinates, appends each parsed NeedModel to mNeedList, saves total_page, and then
 * either rebuilds the adapter or notifies it. refreshType tells the reply which case applies: a
 * refresh resets page to 1, clears the list and drops the adapter, while load-more raises page
 * until it reaches totalPage. Tapping a row opens NeedHallDetailActivity with that row's model.
 */
package com.velvinia.yanglaobang.need;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.NeedHallAdapter;
import com.velvinia.yanglaobang.model.NeedModel;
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

/**
 * 我要找单子里面的服务列表
 */
public class NeedListActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;//标题

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;//刷新布局

    @ViewInject(R.id.rvNeedList)
    private RecyclerView mRvNeedList;//需求列表

    private Context mContext;
    private NeedHallAdapter adapter;//需求列表适配器
    /**
     * The adapter is given this same list, so the reply adds rows here and then rebuilds or
     * notifies the adapter.
     */
    private List<NeedModel> mNeedList = new ArrayList<>();//需求列表
    private String sub_id;
    /**
     * One-based page number sent as the "page" parameter.
     */
    public int page = 1;
    /**
     * Starts at 1, so a load-more before the first reply reports that there is no more data.
     */
    private int totalPage = 1;//总共的页数
    /**
     * True for the first load and for pull-to-refresh, false for load-more; the reply and the
     * error handler both branch on it.
     */
    private boolean refreshType = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_list);
        x.view().inject(this);
        mContext = this;
        if(getIntent() != null && getIntent().getExtras() != null){
            sub_id = getIntent().getStringExtra("sub_id");
            mTvTitle.setText(getIntent().getStringExtra("name"));
        }
        if (isNetworkAvaliable(this)) {//检查网络是否可用
            // The first request is sent before initData attaches the refresh listeners, and its
            // reply builds the RecyclerView.
            getData();
        }
        initData();
    }

    /**
     * 初始化控件RecyclerView
     */
    private void initRecyclerView() {
        //设置列表项中的控件
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvNeedList.setLayoutManager(manager);

        // A new adapter is built over the same mNeedList each time this runs, and it replaces the
        // previous one on the view.
        adapter = new NeedHallAdapter(this, mNeedList);
        adapter.setOnItemClickListener(new NeedHallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, NeedHallDetailActivity.class);
                // The row's NeedModel is passed as a Serializable extra under the key the detail
                // page reads.
                intent.putExtra("needModel", mNeedList.get(position));
                startActivity(intent);
            }
        });
        mRvNeedList.setAdapter(adapter);
    }

    private void initData() {
        // 刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // Every refresh waits 1000 ms before it resets state and sends the request.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = true;
                        page = 1;
                        // The old rows are cleared before the request so the reply does not append
                        // to them, and adapter is set to null so the reply rebuilds it through
                        // initRecyclerView.
                        if (mNeedList.size() > 0) {
                            mNeedList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            adapter = null;
                        }
                        if (isNetworkAvaliable(mContext)) {//检查网络是否可用
                            getData();
                        }
                        // The refresh indicator is closed right after the request is sent, not
                        // when its reply arrives.
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();//恢复上拉状态
                    }
                }, 1000);
            }
        });
        // 加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = false;
                        // For example, with totalPage 3, page 3 ends with the no-more-data state,
                        // while page 2 becomes 3 and requests that page.
                        if (page >= totalPage) {//加载完毕
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            if (isNetworkAvaliable(mContext)) {//检查网络是否可用
                                // page is raised only when the network is available, so an offline
                                // load-more leaves it unchanged.
                                page++;
                                getData();
                            }
                            refreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }

    //实现返回按钮的功能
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

    //设置点击事件
    @Event(value = {R.id.llBack})
    private void clickEvent(View view) {
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.llBack://返回按钮的功能
                    backEvent();
                    break;
            }
        }
    }

    /**
     * 获取数据
     */
    private void getData(){
        try {
            //公参
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams requestParams = CommonMethod.getParams(Const.BASEURL);
            requestParams.addBodyParameter("random_str", randomString);
            requestParams.addBodyParameter("timestamp", timestamp);
            requestParams.addBodyParameter("method", "require.list");
            requestParams.addBodyParameter("sub_id", sub_id);
            requestParams.addBodyParameter("page", "" + page);
            // Coordinates come from stored values and are null if none were ever saved.
            requestParams.addBodyParameter("lat", CommonMethod.getData("lat", null));//纬度
            requestParams.addBodyParameter("lng", CommonMethod.getData("lng", null));//经度

            // The sign covers the same fixed string, method name, random string and timestamp as
            // the parameters above, so it must use these exact values.
            requestParams.addBodyParameter("sign", CommonMethod.md5("SIGN_SECRET_PLACEHOLDER" + "require.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            if(!jsonObject.isNull("list")){
                                NeedModel needModel;
                                JSONObject tempJsonObject;
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                for(int i = 0,length = jsonArray.length(); i < length; i++){
                                    needModel = new NeedModel();
                                    tempJsonObject = jsonArray.optJSONObject(i);
                                    needModel.setId(tempJsonObject.optString("id"));
                                    needModel.setName(tempJsonObject.optString("nickname"));
                                    needModel.setPicture(tempJsonObject.optString("photo_profile"));
                                    needModel.setBroadcastTime(tempJsonObject.optString("create_time"));
                                    needModel.setService(tempJsonObject.optString("sub_id_name"));
                                    needModel.setDescribe(tempJsonObject.optString("remark"));
                                    // Service time is the service_time and between fields joined
                                    // with one space.
                                    needModel.setServiceTime(tempJsonObject.optString("service_time") + " " + tempJsonObject.optString("between"));
                                    needModel.setPriceType(tempJsonObject.optString("type"));
                                    needModel.setPrice(tempJsonObject.optString("amount"));
                                    needModel.setAddress(tempJsonObject.optString("address"));
                                    needModel.setLat(tempJsonObject.optString("lat"));
                                    needModel.setLng(tempJsonObject.optString("lng"));
                                    needModel.setDistance(tempJsonObject.optString("limit"));
                                    needModel.setStatus(tempJsonObject.optString("status"));
                                    needModel.setPhone(tempJsonObject.optString("mobile"));
                                    needModel.setOrderNumber(tempJsonObject.optString("order_sn"));
                                    mNeedList.add(needModel);
                                }
                                // Read again on each reply; optInt gives 0 if total_page is
                                // missing, which ends load-more at once.
                                totalPage = jsonObject.optInt("total_page");
                                // A refresh, or an adapter dropped by a refresh, rebuilds the list
                                // view; a load-more reply only notifies the existing adapter of
                                // the appended rows.
                                if(refreshType || adapter == null){
                                    initRecyclerView();
                                }else{
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed load-more rolls page back so the next load-more asks for the same
                    // page again; a failed refresh keeps page at 1.
                    if (!refreshType) {
                        page--;
                    }
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
