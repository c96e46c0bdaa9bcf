/*
 * Shows a paged list of companies for one service category inside ServiceTypeActivity, with
 * pull-to-refresh and load-more. getData posts home.service.cart with type 2, sending either the
 * activity's pid as cart_id or a chosen sub_id, plus location and page, and fills mCompanyList
 * from the response. page, totalPage and refreshType are shared by the refresh, load-more and
 * refresh(id) paths. Together they decide whether a response replaces the list and rebuilds the
 * adapter or appends rows to it. Tapping a row opens CompanyDetailActivity for that company's uid.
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
import com.velvinia.yanglaobang.adapter.CompanyListAdapter;
import com.velvinia.yanglaobang.company.CompanyDetailActivity;
import com.velvinia.yanglaobang.model.CompanyModel;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.StringUtil;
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

public class CompanyServiceTypeFragment extends Fragment implements ServiceTypeActivity.RefreshLinstener {

    /**
     * Set anew on each getData call and fed into that request's sign.
     */
    public String randomString;
    public String timestamp;
    /**
     * Current page, starting at 1; load-more raises it before a request, and onError lowers it
     * again if that request fails.
     */
    public int page = 1;
    @ViewInject(R.id.rvServiceList)
    private RecyclerView mRvServiceList;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    private ServiceTypeActivity mContext;
    private List<CompanyModel> mCompanyList = new ArrayList<>();
    private CompanyListAdapter adapter;
    /**
     * Last total_page from a successful response; load-more stops once page reaches it.
     */
    private int totalPage = 1;
    /**
     * true for a first-page load (startup, pull-to-refresh or refresh(id)) and false for
     * load-more; it decides whether onSuccess rebuilds the adapter and whether onError rolls page
     * back.
     */
    private boolean refreshType = true;
    /**
     * Subcategory chosen through refresh(id); blank means the activity's whole category.
     */
    private String sub_id = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a ServiceTypeActivity, or the cast throws; it supplies network checks,
        // toasts and pid.
        mContext = (ServiceTypeActivity) context;
    }

    @Override
    public void refresh(String id) {
        // Entry point of RefreshLinstener: switching to subcategory id restarts at page 1 with
        // refreshType true, so the response replaces the current list.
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
        // The first load is sent before initData wires the listeners; the RecyclerView gets its
        // adapter only when a response arrives.
        if (mContext.isNetworkAvaliable(mContext)) {
            getData();
        }
        initData();
    }

    /*
     * 设置RecycleView
     *
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRvServiceList.setLayoutManager(manager);
        // The adapter is built over mCompanyList itself, so later appends show after
        // notifyDataSetChanged.
        adapter = new CompanyListAdapter(mContext, mCompanyList);

        adapter.setOnItemClickListener(new CompanyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, CompanyDetailActivity.class);
                // Passes the company's uid, which is stored as the model id.
                intent.putExtra("id", mCompanyList.get(position).getId());
                startActivity(intent);
            }
        });
        mRvServiceList.setAdapter(adapter);
    }

    /*
     * 下拉刷新
     *   上拉加载
     */
    private void initData() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // Runs 1000 ms after the pull. It clears sub_id, so the list falls back to the
                // activity's category. finishRefresh fires as soon as the request is sent, not when the response
                // arrives.
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshType = true;
                        page = 1;
                        sub_id = "";
                        // Clearing here empties the screen while the new first page loads;
                        // dropping adapter makes onSuccess build a fresh one.
                        if (mCompanyList.size() > 0) {
                            mCompanyList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            adapter = null;
                        }
                        if (mContext.isNetworkAvaliable(mContext)) {
                            getData();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    }
                }, 1000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the request as load-more, so onSuccess appends and onError can
                        // step page back. Example: with totalPage 3, page 3 reports no more data,
                        // while page 2 becomes 3 and page 3 is requested.
                        refreshType = false;
                        if (page >= totalPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            if (mContext.isNetworkAvaliable(mContext)) {
                                // page is raised only when a request is actually sent, so having
                                // no network leaves it unchanged.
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
     * 获取企业列表
     */
    private void getData() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "home.service.cart");
            params.addBodyParameter("type", "2");
            // Exactly one of cart_id or sub_id is sent. A blank sub_id means the activity's whole
            // category.
            if (StringUtil.isBlank(sub_id)) {
                params.addBodyParameter("cart_id", mContext.pid);
            } else {
                params.addBodyParameter("sub_id", sub_id);
            }
            // Location comes from stored lat and lng values read through CommonMethod.getData,
            // with null passed as its default argument.
            params.addBodyParameter("lat", CommonMethod.getData("lat", null));
            params.addBodyParameter("lng", CommonMethod.getData("lng", null));
            params.addBodyParameter("page", page + "");
            // sign is the MD5 of a fixed prefix, the method name, and the same random string and
            // timestamp sent above.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "home.service.cart" + (randomString + timestamp)));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(CancelledException cancelledException) {

                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A failed load-more undoes its page++ so the next pull asks for the same page
                    // again; a failed first-page load leaves page as it was.
                    if (!refreshType) {
                        page--;
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            // A first-page response replaces any rows still in the list and closes
                            // the refresh and no-more-data states.
                            if (mCompanyList.size() > 0 && page == 1) {
                                mCompanyList.clear();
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
                                    CompanyModel companyModel = new CompanyModel();
                                    JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                    companyModel.setId(tempJsonObject.optString("uid"));
                                    companyModel.setPicture(tempJsonObject.optString("logo"));
                                    companyModel.setName(tempJsonObject.optString("inst_name"));
                                    companyModel.setAddress(tempJsonObject.optString("address"));
                                    companyModel.setDistance(tempJsonObject.optString("limit"));
                                    companyModel.setServiceLimit(tempJsonObject.optString("service_limit"));
                                    companyModel.setStar(tempJsonObject.optString("star"));
                                    companyModel.setOrderNumber(tempJsonObject.optString("order_num"));
                                    JSONArray tempJsonArray = tempJsonObject.optJSONArray("cart_name_list");
                                    // Companies with an empty or missing cart_name_list get no
                                    // skill list set.
                                    if (tempJsonArray != null && tempJsonArray.length() > 0) {
                                        List<String> skillList = new ArrayList<>();
                                        int k = tempJsonArray.length();
                                        for (int j = 0; j < k; j++) {
                                            skillList.add(tempJsonArray.optString(j));
                                        }
                                        companyModel.setSkillList(skillList);
                                    }
                                    mCompanyList.add(companyModel);
                                }
                                // total_page is read only when list is present, so a response
                                // without list keeps the earlier value and builds no adapter.
                                totalPage = jsonObject.optInt("total_page");
                                // Refresh, or a response finding the adapter dropped, builds a new
                                // adapter over mCompanyList. Load-more only notifies the existing
                                // adapter of the appended rows.
                                if (refreshType || adapter == null) {
                                    initRecyclerView();
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Codes other than 1 show msg through the host activity; parse errors
                            // below are only logged.
                            mContext.showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
