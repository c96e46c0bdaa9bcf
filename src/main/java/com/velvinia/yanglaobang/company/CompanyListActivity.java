/*
 * Shows a paged list of institutions loaded by a signed POST to the "service.inst.list" method,
 * filtered by a service category (pid/sub_pid), one of three sort flags and the stored lat/lng.
 * onCreate reads the intent extras and, when the network is available, fires getData and
 * getService; getService fills the categories used by the service-type popup. Every filter change
 * (popup choice, fresh, address pick) sets page to 1 and refreshType to true before calling
 * getData. Pull-to-refresh and load-more do the same through delayed runnables. getData's callback
 * fills the shared mCompanyList and either rebuilds or notifies the adapter.
 */
package com.velvinia.yanglaobang.company;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.AddressSelectActivity;
import com.velvinia.yanglaobang.adapter.CompanyListAdapter;
import com.velvinia.yanglaobang.model.CategoryModel;
import com.velvinia.yanglaobang.model.CompanyModel;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.ScreenUtil;
import com.velvinia.yanglaobang.worker.PopupWindowIntelligentSort;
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
 * 机构列表
 */
public class CompanyListActivity extends BaseActivity {

    /**
     * Request code for the address picker, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_ADDRESS = 0;
    /**
     * City from the last address pick, also saved under the "city" key.
     */
    private String city = "";
    /**
     * Categories for PopupWindowServiceType, appended by getService; the first entry is marked
     * clicked. No shown code clears it, so each getService success adds to it.
     */
    private ArrayList<CategoryModel> categoryList = new ArrayList<>();
    /**
     * One-based page number sent with each list request. It is reset to 1 by every filter change
     * and by refresh, and incremented by load-more.
     */
    public int page = 1;
    /**
     * The server's "total_page" from the last list response; load-more stops once page reaches it.
     * For example, with totalPage 3, loads fetch pages 1, 2 and 3, and the next pull reports no
     * more data.
     */
    private int totalPage = 1;
    /**
     * The list the adapter is built over, so every change to it must be followed by a notify or a
     * new adapter.
     */
    private List<CompanyModel> mCompanyList = new ArrayList<>();
    /**
     * Null until the first successful load and again after a first-page clear; getData rebuilds it
     * when null.
     */
    private CompanyListAdapter adapter;
    /**
     * True when the next response starts the list from page 1, false for a load-more append. It
     * decides whether getData rebuilds the adapter and whether a failed request rolls the page
     * back.
     */
    private boolean refreshType = true;
    /**
     * Parent category filter, sent only when non-null.
     */
    private String pid = null;
    /**
     * Sub-category filter, sent only when non-null; it is filled from the "sub_id" intent extra or
     * from fresh.
     */
    private String sub_pid = null;
    /**
     * Category label passed in by the caller and shown in the service-type header.
     */
    private String name = null;
    /**
     * The three sort flags are sent as the strings "true" or "false". Each sort choice sets at
     * most one of them to "true".
     */
    private String limit_sort = "false";
    private String max_order = "false";
    private String high_star = "false";
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.rvList)
    private RecyclerView mRvCompanyList;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    /**
     * This activity, kept so the anonymous listeners and runnables can use it as a Context.
     */
    private Activity mContext;
    @ViewInject(R.id.tvServiceType)
    private TextView mTvServiceType;
    @ViewInject(R.id.tvIntelligent_sorting)
    private TextView mTvIntelligent_sorting;
    @ViewInject(R.id.divider)
    private View mDivider;
    /**
     * Null whenever the popup is not open. clickEvent uses null or non-null as the toggle state.
     */
    private PopupWindowServiceType popupWindowServiceType;
    private PopupWindowIntelligentSort popupWindowIntelligentSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_list);
        // Fields marked @ViewInject are null until this injection runs, so it must come before any
        // view is touched.
        x.view().inject(this);
        mContext = this;
        // Shows the address label returned for "addressname", or a fallback error message when it
        // is null.
        if (CommonMethod.getData("addressname", null) != null) {
            mTvAddress.setText(CommonMethod.getData("addressname", null));
        } else {
            mTvAddress.setText("网络出错，请重试");
        }
        // The "sub_id" extra feeds sub_pid, so a caller can open the list already filtered by a
        // sub-category.
        if (getIntent() != null && getIntent().getExtras() != null) {
            pid = getIntent().getStringExtra("pid");
            sub_pid = getIntent().getStringExtra("sub_id");
            name = getIntent().getStringExtra("name");
            mTvServiceType.setText(name);
        }
        // Both requests are skipped offline. initData still runs, so a later pull-to-refresh can
        // retry the list; the category list is not requested again.
        if (isNetworkAvaliable(this)) {
            getData();
            getService();
        }
        initData();
    }

    /**
     * 初始化recyclerview
     */
    private void initRecyclerView() {
        // Builds a fresh adapter over mCompanyList on every call, replacing any adapter already on
        // the RecyclerView.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvCompanyList.setLayoutManager(manager);
        adapter = new CompanyListAdapter(this, mCompanyList);
        adapter.setOnItemClickListener(new CompanyListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, CompanyDetailActivity.class);
                // The position indexes mCompanyList directly, and the id passed to the detail
                // screen is the item's "inst_uid".
                intent.putExtra("id", mCompanyList.get(position).getId());
                startActivity(intent);
            }
        });
        mRvCompanyList.setAdapter(adapter);
    }

    /**
     * 初始化刷新载入控件
     */
    private void initData() {
        // Both listeners wait 1000 ms on the layout's view before acting.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh restarts at page 1. The list is emptied and the adapter dropped,
                        // so the next response builds a new adapter. finishRefresh runs right
                        // after the request is sent, without waiting for the response.
                        refreshType = true;
                        page = 1;
                        if (mCompanyList.size() > 0) {
                            mCompanyList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            adapter = null;
                        }
                        if (isNetworkAvaliable(mContext)) {
                            getData();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();//恢复上拉状态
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
                        // Marks the coming response as an append so getData notifies the existing
                        // adapter instead of rebuilding it.
                        refreshType = false;
                        // When the last fetched page is the server's last page, no request is made
                        // and the footer switches to its no-more-data state.
                        if (page >= totalPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                        } else {
                            // The page is advanced before the request because getData reads the
                            // page field when it builds its parameters; a failed request takes it back.
                            if (isNetworkAvaliable(mContext)) {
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
     * 点击联想展示分类选择器
     */
    private void showServiceTypeDialog() {
        // A new popup is built on each show, around the current categoryList, with itemsOnClick1
        // handling its clicks.
        popupWindowServiceType = new PopupWindowServiceType(CompanyListActivity.this, categoryList, itemsOnClick1);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x9a000000);
        //设置弹出窗体的背景
        popupWindowServiceType.setBackgroundDrawable(dw);
        // 设置允许在外点击消失
        popupWindowServiceType.setOutsideTouchable(true);
        //android 7.0 及以上

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7.0 and above the popup height is the screen height minus the divider's
            // bottom edge, so it fills the space below the divider. For example, a divider top at
            // 300 with height 2 gives y 302, and on a 1920-pixel screen the height is 1618.
            int[] location = new int[2];
            mDivider.getLocationOnScreen(location);
            int y = location[1] + mDivider.getHeight();
            int height = ScreenUtil.getScreenHeight(mContext);
            popupWindowServiceType.setHeight(height - y);
        }
        // The popup is anchored directly under the divider.
        popupWindowServiceType.showAsDropDown(mDivider);
    }

    /**
     * Nulls the field after dismissing so the next header click opens a new popup. It does nothing
     * while the activity is finishing; any exception is printed and swallowed.
     */
    public void dismissPopupWindowServiceType() {
        try {
            if (null != popupWindowServiceType && popupWindowServiceType.isShowing() && !isFinishing()) {
                popupWindowServiceType.dismiss();
                popupWindowServiceType = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击联想展示智能排序选择器
     */
    private void showIntelligentSortDialog() {
        // Same layout and height rule as the service-type popup, but with the sort options and
        // itemsOnClick.
        popupWindowIntelligentSort = new PopupWindowIntelligentSort(CompanyListActivity.this, itemsOnClick);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x9a000000);
        //设置弹出窗体的背景
        popupWindowIntelligentSort.setBackgroundDrawable(dw);
        // 设置允许在外点击消失
        popupWindowIntelligentSort.setOutsideTouchable(true);
        //android 7.0 及以上

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            mDivider.getLocationOnScreen(location);
            int y = location[1] + mDivider.getHeight();
            int height = ScreenUtil.getScreenHeight(mContext);
            popupWindowIntelligentSort.setHeight(height - y);
        }
        popupWindowIntelligentSort.showAsDropDown(mDivider);
    }

    /**
     * Same rules as dismissPopupWindowServiceType, applied to the sort popup.
     */
    public void dismissPopupWindowIntelligentSort() {
        try {
            if (null != popupWindowIntelligentSort && popupWindowIntelligentSort.isShowing() && !isFinishing()) {
                popupWindowIntelligentSort.dismiss();
                popupWindowIntelligentSort = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only the "no limit" option: it clears both category filters, restores the default
     * label and reloads from page 1. A specific type reaches the list through fresh.
     */
    private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tvNoLimit:
                    pid = null;
                    sub_pid = null;
                    mTvServiceType.setText(getResources().getString(R.string.service_type));
                    dismissPopupWindowServiceType();
                    page = 1;
                    refreshType = true;
                    getData();
                    break;
            }
        }
    };
    /**
     * 处理智能排序
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tvNoLimit:
                    mTvIntelligent_sorting.setText(getResources().getString(R.string.intelligent_sorting));
                    high_star = "false";
                    limit_sort = "false";
                    max_order = "false";
                    dismissPopupWindowIntelligentSort();
                    page = 1;
                    refreshType = true;
                    getData();
                    break;
                case R.id.tvHighestComment:
                    mTvIntelligent_sorting.setText(getResources().getString(R.string.highest_comment));
                    high_star = "true";
                    limit_sort = "false";
                    max_order = "false";
                    dismissPopupWindowIntelligentSort();
                    page = 1;
                    refreshType = true;
                    getData();
                    break;
                case R.id.tvNearDistance:
                    mTvIntelligent_sorting.setText(getResources().getString(R.string.near_distance));
                    high_star = "false";
                    limit_sort = "true";
                    max_order = "false";
                    dismissPopupWindowIntelligentSort();
                    page = 1;
                    refreshType = true;
                    getData();
                    break;
                case R.id.tvOrderMost:
                    mTvIntelligent_sorting.setText(getResources().getString(R.string.order_most));
                    high_star = "false";
                    limit_sort = "false";
                    max_order = "true";
                    dismissPopupWindowIntelligentSort();
                    page = 1;
                    refreshType = true;
                    getData();
                    break;
            }
        }
    };

    /**
     * 刷新数据列表
     */
    public void fresh(String type, String id) {
        pid = null;
        sub_pid = id;
        mTvServiceType.setText(type);
        dismissPopupWindowServiceType();
        page = 1;
        refreshType = true;
        getData();
    }

    /**
     * 返回事件
     */
    private void backEvent() {
        if (null != popupWindowServiceType && popupWindowServiceType.isShowing() && !isFinishing()) {
            popupWindowServiceType.dismiss();
            popupWindowServiceType = null;
        } else if (null != popupWindowIntelligentSort && popupWindowIntelligentSort.isShowing() && !isFinishing()) {
            popupWindowIntelligentSort.dismiss();
            popupWindowIntelligentSort = null;
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event({R.id.llSearch, R.id.llBack, R.id.llAddress, R.id.llServiceType, R.id.llIntelligent_sorting})
    private void clickEvent(View view) {
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.llSearch:
                    Intent intent = new Intent(CompanyListActivity.this, SearchActivity.class);
                    startActivity(intent);
                    break;
                case R.id.llBack:
                    backEvent();
                    break;
                case R.id.llAddress:
                    intent = new Intent(CompanyListActivity.this, AddressSelectActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PICK_ADDRESS);
                    break;
                case R.id.llServiceType:
                    // Toggles the popup: a non-null field means it is open, so a second header
                    // click closes it.
                    if (null != popupWindowServiceType) {
                        popupWindowServiceType.dismiss();
                        popupWindowServiceType = null;
                    } else {
                        showServiceTypeDialog();
                    }
                    break;
                case R.id.llIntelligent_sorting:
                    if (null != popupWindowIntelligentSort) {
                        popupWindowIntelligentSort.dismiss();
                        popupWindowIntelligentSort = null;
                    } else {
                        showIntelligentSortDialog();
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the address-picker request with RESULT_OK and non-null data. The picked lat
        // and lng are saved before getData runs, because getData reads them when it builds its
        // parameters.
        if (requestCode == REQUEST_CODE_PICK_ADDRESS && resultCode == RESULT_OK && data != null) {
            city = data.getStringExtra("city");
            mTvAddress.setText(data.getStringExtra("name"));
            CommonMethod.saveData("city", city);
            CommonMethod.saveData("lat", data.getStringExtra("lat"));
            CommonMethod.saveData("lng", data.getStringExtra("lng"));
            page = 1;
            refreshType = true;
            getData();
        }
    }

    /**
     * 服务分类列表
     */
    private void getService() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            // The sign is the MD5 of a fixed prefix, the method name, the random string and the
            // timestamp. The same random string and timestamp are also sent as body parameters.
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.cart.list");
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "service.cart.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // A code of 1 means success; any other code shows the server's "msg" as a
                        // toast.
                        if (code == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                // Each entry becomes a CategoryModel, and only the first is marked
                                // clicked. A category with a missing or empty "children" array
                                // gets no type list.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                        CategoryModel categoryModel;
                                        List<TypeModel> typeList;
                                        jsonObject = jsonArray.optJSONObject(i);
                                        categoryModel = new CategoryModel();
                                        categoryModel.setName(jsonObject.optString("name"));
                                        if (i == 0) {
                                            categoryModel.setClick("true");
                                        } else {
                                            categoryModel.setClick("false");
                                        }
                                        if (!jsonObject.isNull("children")) {
                                            JSONArray tempJsonArray = jsonObject.optJSONArray("children");
                                            if (tempJsonArray.length() > 0) {
                                                typeList = new ArrayList<>();
                                                TypeModel typeModel;
                                                JSONObject tempJsonObject;
                                                for (int j = 0, k = tempJsonArray.length(); j < k; j++) {
                                                    tempJsonObject = tempJsonArray.optJSONObject(j);
                                                    typeModel = new TypeModel();
                                                    // Each child maps its "id", "name" and "icon" into a
                                                    // TypeModel.
                                                    typeModel.setId(tempJsonObject.optString("id"));
                                                    typeModel.setName(tempJsonObject.optString("name"));
                                                    typeModel.setImage(tempJsonObject.optString("icon"));
                                                    typeList.add(typeModel);
                                                }
                                                categoryModel.setTypeList(typeList);
                                            }
                                        }
                                        categoryList.add(categoryModel);
                                    }
                                }
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network errors, cancellations and completion are ignored here, leaving
                // categoryList as it was.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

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

    /**
     * 机构列表
     */
    private void getData() {
        // Builds the list request from the current filter fields and the page field, so callers
        // must set these before calling.
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.inst.list");
            params.addBodyParameter("lat", CommonMethod.getData("lat", null));
            params.addBodyParameter("lng", CommonMethod.getData("lng", null));
            // Null category filters are left out of the request rather than sent empty.
            if (pid != null) {
                params.addBodyParameter("pid", pid);
            }
            if (sub_pid != null) {
                params.addBodyParameter("sub_pid", sub_pid);
            }
            params.addBodyParameter("high_star", high_star);
            params.addBodyParameter("limit_sort", limit_sort);
            params.addBodyParameter("max_order", max_order);
            params.addBodyParameter("page", page + "");
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "service.inst.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // A page-1 response replaces the old items. The filter changes in the
                            // popups, fresh and onActivityResult do not clear the list themselves;
                            // the clear happens here. When the list is already empty this block is
                            // skipped.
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
                            // With no "list" in the response, the items, totalPage and adapter all
                            // stay as they were.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                // Each list item maps its "inst_uid", "logo", "inst_name",
                                // "address", "limit", "service_limit", "star" and "order_num" into
                                // a CompanyModel.
                                for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                    CompanyModel companyModel = new CompanyModel();
                                    JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                    companyModel.setId(tempJsonObject.optString("inst_uid"));
                                    companyModel.setPicture(tempJsonObject.optString("logo"));
                                    companyModel.setName(tempJsonObject.optString("inst_name"));
                                    companyModel.setAddress(tempJsonObject.optString("address"));
                                    companyModel.setDistance(tempJsonObject.optString("limit"));
                                    companyModel.setServiceLimit(tempJsonObject.optString("service_limit"));
                                    companyModel.setStar(tempJsonObject.optString("star"));
                                    companyModel.setOrderNumber(tempJsonObject.optString("order_num"));
                                    JSONArray tempJsonArray = tempJsonObject.optJSONArray("cart_name_list");
                                    if (tempJsonArray != null && tempJsonArray.length() > 0) {
                                        List<String> skillList = new ArrayList<>();
                                        // Keeps at most the first three category names. For
                                        // example, five names keep the first three, while two
                                        // names keep both.
                                        if (tempJsonArray.length() > 3) {
                                            int k = 3;
                                            for (int j = 0; j < k; j++) {
                                                skillList.add(tempJsonArray.optString(j));
                                            }
                                        } else {
                                            for (int k = 0, j = tempJsonArray.length(); k < j; k++) {
                                                skillList.add(tempJsonArray.optString(k));
                                            }
                                        }
                                        companyModel.setSkillList(skillList);
                                    }
                                    // Items are always appended, so a load-more grows the list
                                    // page by page.
                                    mCompanyList.add(companyModel);
                                }
                                totalPage = jsonObject.optInt("total_page");
                                // A first-page load (refreshType true), or any response finding
                                // the adapter dropped by a refresh, builds a new adapter over
                                // mCompanyList. A load-more otherwise only notifies the existing one.
                                if (refreshType || adapter == null) {
                                    initRecyclerView();
                                } else {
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
                    // A failed first-page load leaves page at 1. A failed load-more, for example
                    // from page 2 to 3, brings page back to 2 so the next pull asks for page 3
                    // again.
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
