/*
 * Shows the user's orders in a five-tab list, where each tab maps to a server status code, with
 * pull-to-refresh and paged load-more. Tab changes, refreshes, returns from child screens and
 * successful cancel or finish actions all reset the shared paging state (page, refreshType,
 * mNeedList) and call getData. getData posts a signed request and appends the parsed NeedModel
 * rows to mNeedList. refreshType tells the response handler whether to rebuild the adapter or only
 * notify it of appended rows. The cancel and finish dialogs share the alert field; their OK
 * buttons send their own signed request and then reload the current tab.
 */
package com.velvinia.yanglaobang.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.NeedAdapter;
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

public class MyOrderActivity extends BaseActivity {
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.tlMenu)
    private TabLayout mTlMenu;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    private MyOrderActivity mContext;
    /**
     * 1-based page number sent with each list request; load-more increments it before requesting,
     * and onError rolls it back.
     */
    public int page = 1;
    /**
     * Set from the last response's total_page; load-more stops once page reaches it. Starting at 1
     * means a load-more before any data arrives reports no more data.
     */
    private int totalPage = 1;
    @ViewInject(R.id.tvNoData)
    private TextView mTvNoData;
    @ViewInject(R.id.rvOrderList)
    private RecyclerView mRvOrderList;
    /**
     * Backing list handed to every NeedAdapter; rows are appended and cleared in place, so the
     * adapter always sees the current contents.
     */
    private List<NeedModel> mNeedList = new ArrayList<>();
    private NeedAdapter adapter;
    /**
     * True when the next response starts a fresh list at page 1, false for load-more; it picks
     * rebuild versus notify in getData and whether onError decrements page.
     */
    private boolean refreshType = true;
    /**
     * Status code for the selected tab, "1" to "5" for positions 0 to 4; getData compares it with
     * the value captured when the request was sent.
     */
    private String status = "1";
    /**
     * Dialog currently shown by either confirmation method; set back to null when a button
     * dismisses it.
     */
    private AlertDialog alert;
    public static final int CODE_RESULT_REQUEST = 0x41;  // 返回需求列表界面
    public static final int CODE_COMMENT_REQUEST = 0x42;  // 订单评价界面
    public static final int CODE_PAY_REQUEST = 0x43;  // 支付后回到待接单界面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        // Fills the @ViewInject fields and binds @Event methods, so it must run after
        // setContentView and before any injected view is used.
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(this.getResources().getString(R.string.my_order));
        // Tab order matters: onTabSelected maps these positions to status codes, and
        // onActivityResult selects tabs 1 and 4 by index.
        mTlMenu.addTab(mTlMenu.newTab().setText(getString(R.string.waitor_pay)));
        mTlMenu.addTab(mTlMenu.newTab().setText(getString(R.string.waitor_need)));
        mTlMenu.addTab(mTlMenu.newTab().setText(getString(R.string.receive_need)));
        mTlMenu.addTab(mTlMenu.newTab().setText(getString(R.string.wait_comment)));
        mTlMenu.addTab(mTlMenu.newTab().setText(getString(R.string.finish_comment)));
        mTlMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A new tab always starts from page 1, as a fresh list.
                page = 1;
                refreshType = true;
                if (mNeedList.size() > 0) {
                    mNeedList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Dropping the adapter makes getData rebuild it through initRecyclerView; this
                    // only happens when the old list was non-empty.
                    adapter = null;
                }
                // Stops any running refresh and re-enables load-more that the previous tab may
                // have marked as exhausted.
                refreshLayout.finishRefresh();
                refreshLayout.resetNoMoreData();
                // Position 0 gives "1", position 2 gives "3", and any position from 4 up gives
                // "5".
                if (tab.getPosition() == 0) {
                    status = "1";
                } else if (tab.getPosition() == 1) {
                    status = "2";
                } else if (tab.getPosition() == 2) {
                    status = "3";
                } else if (tab.getPosition() == 3) {
                    status = "4";
                } else {
                    status = "5";
                }
                // Loads page 1 of the new status even when offline; the request's onError then
                // shows the network toast.
                getData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The tabs were added before the listener, so no selection callback fires for the first
        // tab; its status "1" list is loaded here, but only when the network is available.
        if (isNetworkAvaliable(this)) {
            getData();
        }

        initData();
    }

    /**
     * Builds a new adapter over mNeedList on each call. Tapping an item opens OrderDetailActivity
     * with that item's model, and a RESULT_OK from that screen reloads the list.
     */
    private void initRecyclerView() {
        // 创建默认的线性LayoutManager
        LinearLayoutManager manager = new LinearLayoutManager(this);
        //设置RecyclerView的布局管理器为LinearLayoutManager
        mRvOrderList.setLayoutManager(manager);
        adapter = new NeedAdapter(this, mNeedList);
        adapter.setOnItemClickListener(new NeedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("needModel", mNeedList.get(position));
                startActivityForResult(intent, CODE_RESULT_REQUEST);

            }

        });
        mRvOrderList.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only RESULT_OK results act; a cancelled return leaves the list as it is.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    // Reloads the current tab from page 1. The adapter is kept, but refreshType
                    // true still makes getData rebuild it.
                    case CODE_RESULT_REQUEST:
                        page = 1;
                        refreshType = true;
                        if (mNeedList.size() > 0) {
                            mNeedList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                        getData();
                        break;
                    case CODE_COMMENT_REQUEST:
                        // Selecting by index goes through onTabSelected, which sets status and
                        // reloads; if that tab is already selected, onTabReselected runs instead
                        // and nothing is reloaded.
                        mTlMenu.getTabAt(4).select();
                        break;
                    case CODE_PAY_REQUEST:
                        mTlMenu.getTabAt(1).select();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置刷新和加载
     */
    private void initData() {
        // After a one-second delay, clears the list and requests page 1. finishRefresh is called
        // right after the request starts, so the spinner stops before the response arrives.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        refreshType = true;
                        if (mNeedList.size() > 0) {
                            mNeedList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            adapter = null;
                        }
                        // When offline the list stays cleared and no request is sent.
                        if (isNetworkAvaliable(mContext)) {
                            getData();
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();//恢复上拉状态
                    }
                }, 1000);
            }
        });
        // Load-more waits one second, then either ends paging or fetches the next page.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the coming response as appended, so getData notifies the existing
                        // adapter instead of rebuilding it.
                        refreshType = false;
                        // With totalPage 3: page 3 ends paging, while page 2 becomes 3 and is
                        // requested. Offline, page is not advanced.
                        if (page >= totalPage) {
                            refreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                        } else {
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

    /*
     * 事件返回按钮
     */
    private void backEvent() {
        finish();
    }

    /*
     * 返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity without the double-click guard used by the on-screen button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        // Returns false for every key, so the event is reported as not handled.
        return false;
    }

    /*
     * 点击事件
     */
    @Event({R.id.llBack})
    private void clickEvent(View v) {
        // Ignores a click when CheckDoubleClickUtil reports it as a double click.
        if (CheckDoubleClickUtil.isDoubleClick()) return;
        switch (v.getId()) {
            case R.id.llBack:
                backEvent();
                break;
        }
    }

    /*
        *取消需求确认框
        */
    public void cancelNeedDialog(final String order_sn) {
        try {
            if (!MyOrderActivity.this.isFinishing()) {
                alert = new AlertDialog.Builder(MyOrderActivity.this, R.style.fullScreenDialog).create();
                // show() comes before setContentView, because showing an AlertDialog installs its
                // default layout, which would replace content set earlier.
                alert.show();
                alert.setCanceledOnTouchOutside(false);
                CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
                // The buttons and tip text are looked up in the dialog window's custom layout, not
                // in the activity.
                alert.getWindow().setContentView(R.layout.loginout_account_dialog);
                Button btnOK = (Button) alert.getWindow().findViewById(R.id.btnOk);
                TextView tvTip = (TextView) alert.getWindow().findViewById(R.id.tvTip);
                tvTip.setText(getString(R.string.cancel_need_tip));
                Button btnCancel = (Button) alert.getWindow().findViewById(R.id.btnCancel);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed first, and cancelNeed runs even if the dialog
                        // was already gone.
                        if (!MyOrderActivity.this.isFinishing() && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }
                        cancelNeed(order_sn);
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; the order is left unchanged.
                        if (!MyOrderActivity.this.isFinishing() && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
       *确认完成确认框
       */
    public void finishNeedDialog(final String order_sn) {
        try {
            if (!MyOrderActivity.this.isFinishing()) {
                alert = new AlertDialog.Builder(MyOrderActivity.this, R.style.fullScreenDialog).create();
                alert.show();
                alert.setCanceledOnTouchOutside(false);
                CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
                alert.getWindow().setContentView(R.layout.loginout_account_dialog);
                Button btnOK = (Button) alert.getWindow().findViewById(R.id.btnOk);
                TextView tvTip = (TextView) alert.getWindow().findViewById(R.id.tvTip);
                tvTip.setText(getString(R.string.finish_order_tip));
                Button btnCancel = (Button) alert.getWindow().findViewById(R.id.btnCancel);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the finish request is sent.
                        if (!MyOrderActivity.this.isFinishing() && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }
                        finishNeed(order_sn);
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!MyOrderActivity.this.isFinishing() && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of orders for the current status and turns the response into NeedModel
     * rows appended to mNeedList. Exceptions are printed and otherwise ignored.
     */
    private void getData() {
        try {
            // The nonce and timestamp go into shared fields and are sent both as body parameters
            // and inside the sign hash.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.order.list");
            // Captures the status this request was made for, so onSuccess can detect a tab switch
            // that happened before the reply arrived.
            final String listStatus = status;
            params.addBodyParameter("status", status);
            // The page number is sent as a decimal string, for example page 2 becomes "2".
            params.addBodyParameter("page", page + "");
            // The signature is the MD5 of the key string, the method name, the nonce and the
            // timestamp joined in that order; it must use the same nonce and timestamp as the body
            // parameters.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_KEY" + "user.order.list" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // 已切换到其他标签时，丢弃旧状态的订单
                        if (!listStatus.equals(status)) return;
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 1 means success; any other code shows the server's msg as a
                        // toast.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // If list is missing or null, nothing is appended and the adapter is
                            // left unchanged.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                NeedModel needModel;
                                JSONObject tempJsonObject;
                                // Each array entry is mapped to one NeedModel. optString returns
                                // an empty string for absent keys, so missing fields never throw.
                                for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                    needModel = new NeedModel();
                                    tempJsonObject = jsonArray.optJSONObject(i);
                                    needModel.setId(tempJsonObject.optString("service_uid"));
                                    needModel.setPicture(tempJsonObject.optString("icon"));
                                    needModel.setService(tempJsonObject.optString("service_name"));
                                    needModel.setReserveTime(tempJsonObject.optString("create_time"));
                                    needModel.setServiceDate(tempJsonObject.optString("service_time"));
                                    needModel.setServiceTime(tempJsonObject.optString("between"));
                                    needModel.setOrderType(tempJsonObject.optString("order_type"));
                                    needModel.setPriceType(tempJsonObject.optString("type"));
                                    needModel.setPrice(tempJsonObject.optString("amount"));
                                    needModel.setStatus(tempJsonObject.optString("status"));
                                    needModel.setOrderNumber(tempJsonObject.optString("order_sn"));
                                    needModel.setUnit(tempJsonObject.optString("unit"));
                                    // The server key is dcash_status, and it fills the model's
                                    // cash status.
                                    needModel.setCash_status(tempJsonObject.optString("dcash_status"));
                                    mNeedList.add(needModel);
                                }
                                // optInt returns 0 when total_page is absent, and then the next
                                // load-more ends paging at once.
                                totalPage = jsonObject.optInt("total_page");
                                // A fresh list, or one whose adapter was dropped, gets a new
                                // adapter; appended pages only notify the existing one.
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
                    // Undoes the page++ done by load-more, so a retry asks for the same page
                    // again.
                    if (!refreshType) page--;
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


    /**
     * 取消需求
     */
    private void cancelNeed(final String order_sn) {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.order.cancel");
            params.addBodyParameter("order_sn", order_sn);
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_KEY" + "user.order.cancel" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On success the list is reset and reloaded, so the cancelled order's new
                        // status is shown.
                        if (jsonObject.optInt("code") == 1) {
                            showToast(getString(R.string.need_already_cancel));
                            page = 1;
                            refreshType = true;
                            if (mNeedList.size() > 0) {
                                mNeedList.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.resetNoMoreData();
                            getData();
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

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
     * 确认完成需求
     */
    private void finishNeed(final String order_sn) {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.order.finish");
            params.addBodyParameter("order_sn", order_sn);
            // The signature is built the same way as in getData, with the method name
            // user.order.finish.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_KEY" + "user.order.finish" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 1 means the order was finished; any other code shows the
                        // server's msg as a toast.
                        if (jsonObject.optInt("code") == 1) {
                            showToast(getString(R.string.order_finish));
                            page = 1;
                            refreshType = true;
                            if (mNeedList.size() > 0) {
                                mNeedList.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            refreshLayout.finishRefresh();
                            refreshLayout.resetNoMoreData();
                            getData();
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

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
}
