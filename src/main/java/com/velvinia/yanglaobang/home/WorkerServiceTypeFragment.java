/*
 * Lists workers for the host activity's category, or for one chosen sub-category, with
 * pull-to-refresh and paged load-more. getData posts a signed "home.service.cart" request with
 * type "1", the stored lat/lng and the current page, and a set sub_id replaces the category's
 * cart_id. The reply is appended to mWorkerList. On a refresh, or when no adapter exists, the
 * adapter is rebuilt; otherwise it is only notified. refresh, the pull handler and the load-more
 * handler differ only in how they set page, refreshType and sub_id before calling getData, and
 * onError undoes a failed load-more's page step.
 */
package com.velvinia.yanglaobang.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.WorkerListAdapter;
import com.velvinia.yanglaobang.model.WorkerModel;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.StringUtil;
import com.velvinia.yanglaobang.worker.WorkerDetailActivity;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WorkerServiceTypeFragment extends Fragment implements ServiceTypeActivity.RefreshLinstener {

    /**
     * Cast in onAttach, so this fragment can only be attached to a ServiceTypeActivity. The
     * activity supplies pid, the network check and toasts.
     */
    private ServiceTypeActivity mContext;
    @ViewInject(R.id.rvServiceList)
    private RecyclerView mRvServiceList;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    private List<WorkerModel> mWorkerList = new ArrayList<>();
    private WorkerListAdapter adapter;
    /**
     * 1-based page number sent with each request: reset to 1 on refresh and raised by load-more.
     */
    public int page = 1;
    public String randomString;
    public String timestamp;
    /**
     * Taken from the last reply's "total_page"; load-more stops once page reaches it.
     */
    private int totalPage = 1;
    /**
     * True for refresh requests and false for load-more. It decides whether a reply rebuilds the
     * adapter and whether onError rolls page back.
     */
    private boolean refreshType = true;
    /**
     * Empty means the whole category given by the activity's pid; otherwise it holds the chosen
     * sub-category id.
     */
    private String sub_id = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (ServiceTypeActivity) context;
    }

    /**
     * Called when a sub-category in the activity's strip is tapped, and restarts at page 1. Old
     * rows are not cleared here; the success callback clears them because page is 1.
     */
    @Override
    public void refresh(String id) {
        sub_id = id;
        page = 1;
        refreshType = true;
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_type, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts before initData registers the pull handlers, and the list appears
        // once the reply arrives.
        if (mContext.isNetworkAvaliable(mContext)) {
            getData();
        }
        initData();
    }

    /**
     * Vertical list. Tapping a row opens WorkerDetailActivity with that worker's id as the "id"
     * extra.
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRvServiceList.setLayoutManager(manager);
        adapter = new WorkerListAdapter(mContext, mWorkerList);
        adapter.setOnItemClickListener(new WorkerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, WorkerDetailActivity.class);
                intent.putExtra("id", mWorkerList.get(position).getId());
                startActivity(intent);
            }
        });
        mRvServiceList.setAdapter(adapter);
    }

    private void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Runs after a 1000 ms delay. Clearing sub_id makes a pull reload the whole
                // category rather than the last sub-category. Emptying the list and nulling the
                // adapter make the next reply build a fresh adapter.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = true;
                        page = 1;
                        sub_id = "";
                        if (mWorkerList.size() > 0) {
                            mWorkerList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            adapter = null;
                        }
                        if (mContext.isNetworkAvaliable(mContext)) {
                            getData();
                        }
                        // The request is asynchronous, so the spinner stops and the no-more-data
                        // state resets right after it is sent, not when the reply comes.
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    }
                }, 1000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = false;
                        // Example: with page 3 and totalPage 3 the footer shows no more data; with
                        // page 2 and totalPage 3, page moves to 3 and that page is fetched.
                        if (page >= totalPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            if (mContext.isNetworkAvaliable(mContext)) {
                                // page is raised before the request, and onError lowers it again
                                // because refreshType is false on this path.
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
     * 获取服务名称护工
     */
    private void getData() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "home.service.cart");
            params.addBodyParameter("type", "1");
            // sub_id takes precedence: when it is blank the category id goes as cart_id, otherwise
            // only sub_id is sent.
            if (StringUtil.isBlank(sub_id)) {
                params.addBodyParameter("cart_id", mContext.pid);   //表示大分类
            } else {
                params.addBodyParameter("sub_id", sub_id);
            }
            params.addBodyParameter("lat", CommonMethod.getData("lat", null));
            params.addBodyParameter("lng", CommonMethod.getData("lng", null));
            params.addBodyParameter("page", page + "");
            String sign = CommonMethod.md5("YOUR_SIGN_KEY" + "home.service.cart" + randomString + timestamp);
            params.addBodyParameter("sign", sign);
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // A page-1 reply replaces the rows instead of appending. This also
                            // covers a refresh started from the activity's strip, where the list
                            // was not cleared beforehand.
                            if (mWorkerList.size() > 0 && page == 1) {
                                mWorkerList.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                adapter = null;
                                refreshLayout.finishRefresh();
                                refreshLayout.resetNoMoreData();
                            }
                            jsonObject = jsonObject.optJSONObject("response_data");
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                int l = jsonArray.length();
                                for (int i = 0; i < l; i++) {
                                    WorkerModel workerModel = new WorkerModel();
                                    JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                    workerModel.setId(tempJsonObject.optString("uid"));
                                    workerModel.setPicture(tempJsonObject.optString("photo_profile"));
                                    workerModel.setName(tempJsonObject.optString("name"));
                                    workerModel.setDistance(tempJsonObject.optString("limit"));
                                    workerModel.setServiceLimit(tempJsonObject.optString("service_limit"));
                                    workerModel.setStar(tempJsonObject.optString("star"));
                                    workerModel.setOrderNumber(tempJsonObject.optString("order_num"));
                                    JSONArray tempJsonArray = tempJsonObject.optJSONArray("cart_name_list");
                                    // When "cart_name_list" is missing or empty, no skill list is
                                    // set on the model.
                                    if (tempJsonArray != null && tempJsonArray.length() > 0) {
                                        List<String> skillList = new ArrayList<>();
                                        int k = tempJsonArray.length();
                                        for (int j = 0; j < k; j++) {
                                            skillList.add(tempJsonArray.optString(j));
                                        }
                                        workerModel.setSkillList(skillList);
                                    }
                                    mWorkerList.add(workerModel);
                                }
                                // Updated only when the reply carries a non-null "list"; otherwise
                                // the previous total stays in force.
                                totalPage = jsonObject.optInt("total_page");
                                // A refresh, or an adapter nulled by onRefresh or by the page-1
                                // clearing above, gets a new adapter. A load-more reply only
                                // notifies the existing one so the appended rows appear.
                                if (refreshType || adapter == null) {  //为真则为刷新重绘
                                    initRecyclerView();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            mContext.showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only load-more rolls back. Example: page raised from 2 to 3 fails, page
                    // returns to 2, and the next load-more asks for page 3 again. A failed refresh
                    // leaves page at 1.
                    if (!refreshType) {
                        page--;
                    }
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
