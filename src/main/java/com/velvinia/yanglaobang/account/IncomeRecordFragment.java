/*
 * Paged list of account records of one type, fetched with a signed "user.account.list" request.
 * The first page loads when the view is created. Pull-down resets to page 1 and reloads, while
 * pull-up fetches the next page until total_page is reached. Rows are appended to one shared list,
 * and refreshType, set by the last gesture, tells the response handler whether to rebuild the
 * adapter or only notify it. The host must be a BaseActivity.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.AccountAdapter;
import com.velvinia.yanglaobang.model.AccountModel;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 收入记录（账户余额第0页）；下拉从第一页重新加载，上拉加载下一页。
 * 提现记录页 WithdrawRecordFragment 只换记录类型。
 */
public class IncomeRecordFragment extends Fragment {

    @ViewInject(R.id.rvRecordList)
    private RecyclerView mRvRecordList;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    @ViewInject(R.id.tvNoData)
    private TextView mTvNoData;

    /**
     * Set by a cast in onAttach, so any other host throws ClassCastException.
     */
    private BaseActivity mContext;
    private List<AccountModel> mAccountList = new ArrayList<>();
    private AccountAdapter adapter;
    /**
     * 记录类型："1" 收入，"2" 提现
     */
    protected String type = "1";
    /**
     * The 1-based page to request. Pull-up increments it before fetching, and a failed pull-up
     * steps it back.
     */
    private int page = 1;
    /**
     * Taken from the last response's "total_page". Starting at 1 blocks pull-up until a response
     * raises it.
     */
    private int totalPage = 1;
    /**
     * true for the first load and for pull-down, false for pull-up. It decides whether the adapter
     * is rebuilt and whether an error rolls the page back.
     */
    private boolean refreshType = true;
    private String randomString;
    private String timestamp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_record, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fetch starts only when there is a network, and the gesture listeners are set
        // either way. Without a network the list stays empty until a pull-down.
        if (mContext.isNetworkAvaliable(mContext)) {
            getData();
        }
        initData();
    }

    /**
     * Each call gives the RecyclerView a new adapter over mAccountList.
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRvRecordList.setLayoutManager(manager);
        adapter = new AccountAdapter(mContext, mAccountList);
        mRvRecordList.setAdapter(adapter);
    }

    private void initData() {
        //顶部刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // Both gestures wait 1000 ms before acting.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = true;
                        page = 1;
                        // Old rows are cleared and the adapter is dropped, so the response for
                        // page 1 builds a fresh one.
                        if (mAccountList.size() > 0) {
                            mAccountList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            adapter = null;
                        }
                        if (mContext.isNetworkAvaliable(mContext)) {
                            getData();
                        }
                        // The refresh indicator closes as soon as the request is sent, not when it
                        // returns.
                        refreshLayout.finishRefresh();
                        // Clears the no-more-data state left by an earlier pull-up at the last
                        // page.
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
                        // For example, with totalPage 3, pull-ups fetch page 2 and then page 3.
                        // The next pull-up, at page 3, shows no more data without sending a
                        // request.
                        if (page >= totalPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            if (mContext.isNetworkAvaliable(mContext)) {
                                // The page advances only when a request is actually sent.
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

    /**
     * 获取一页账户记录（user.account.list）
     */
    private void getData() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.account.list");
            params.addBodyParameter("type", type);
            params.addBodyParameter("page", page + "");
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.account.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObjectResult = new JSONObject(result);
                        int code = jsonObjectResult.optInt("code");
                        if (code == 1) {
                            JSONObject data = jsonObjectResult.optJSONObject("response_data");
                            // When "list" is null, rows and adapter stay as they are, but the
                            // empty view below is still updated.
                            if (!data.isNull("list")) {
                                JSONArray listJsonArray = data.optJSONArray("list");
                                for (int i = 0; i < listJsonArray.length(); i++) {
                                    JSONObject tempJsonObject = listJsonArray.optJSONObject(i);
                                    AccountModel item = new AccountModel();
                                    item.setType(tempJsonObject.optString("type"));
                                    item.setOrder_sn(tempJsonObject.optString("order_sn"));
                                    item.setTime(tempJsonObject.optString("create_time"));
                                    item.setNumber(tempJsonObject.optString("amount"));
                                    // Rows are appended. After a pull-down the list was already
                                    // cleared, so page 1 starts it afresh.
                                    mAccountList.add(item);
                                }
                                totalPage = data.optInt("total_page");
                                // After the first load or a pull-down, or whenever no adapter
                                // exists, a new adapter is built. A pull-up only notifies the
                                // current one.
                                if (refreshType || adapter == null) {
                                    initRecyclerView();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            // The no-data text is shown only while the list is empty.
                            mTvNoData.setVisibility(mAccountList.size() > 0 ? View.GONE : View.VISIBLE);
                        } else {
                            mContext.showToast(jsonObjectResult.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Undoes a failed pull-up's increment so the same page is asked for next time.
                    // For example, page 2 becomes 3, the request fails, and page returns to 2. The
                    // first load and pull-down never incremented the page, so they skip this.
                    if (!refreshType) {
                        page--;
                    }
                    mContext.showToast(getString(R.string.network_error));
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
