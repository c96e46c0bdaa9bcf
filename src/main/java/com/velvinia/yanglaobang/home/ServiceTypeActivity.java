/*
 * Shows the sub-categories of one service category in a horizontal strip above a two-page pager,
 * with the company fragment on page 0 and the worker fragment on page 1. The launching intent's
 * "type" picks the title and the category id pid, and onCreate builds both fragments before
 * getData posts a signed "service.cart.list" request for that pid. When the reply arrives, the
 * sub-categories fill serviceList and the strip is built, and tapping one hands its id to
 * whichever fragment index marks as shown. Page swipes and taps on the two tab labels both keep
 * index and the label colours in step.
 */
package com.velvinia.yanglaobang.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.ServiceTypeAdapter;
import com.velvinia.yanglaobang.adapter.ViewPagerAdapter;
import com.velvinia.yanglaobang.model.ServiceModel;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ServiceTypeActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Context mContext;
    /**
     * Stays 1 when the intent carries no extras, which selects pid "1" and the first title.
     */
    private int type = 1;
    @ViewInject(R.id.rvServiceType)
    private RecyclerView mRvServiceType;
    /**
     * Built only in initRecyclerView, after a successful category reply, and null until then.
     */
    private ServiceTypeAdapter adapter;
    @ViewInject(R.id.viewPager)
    private ViewPager mViewPager;
    @ViewInject(R.id.tvCompany)
    private TextView mTvCompany;
    @ViewInject(R.id.tvWorker)
    private TextView mTvWorker;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    private CompanyServiceTypeFragment companyServiceTypeFragment;
    private WorkerServiceTypeFragment workerServiceTypeFragment;
    /**
     * Order matters: position 0 must be the company fragment and position 1 the worker fragment,
     * to match index and the tab labels.
     */
    private ArrayList<Fragment> fragments = null;
    /**
     * Filled by getData's callback and read by the strip adapter and its click handler; entries
     * are only appended here, never removed.
     */
    private ArrayList<ServiceModel> serviceList = new ArrayList<>();
    /**
     * Position of the page on screen, 0 for company and 1 for worker; set by onPageSelected and by
     * the tab labels, and read when a sub-category is tapped to choose which fragment to refresh.
     */
    private int index = 0;
    /**
     * Sent here as "pid" and read directly by WorkerServiceTypeFragment as its "cart_id", so it is
     * fixed in onCreate before either request goes out.
     */
    String pid = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_type);
        x.view().inject(this);
        mContext = this;

        // The extras check keeps type at 1 when the activity is started without a bundle.
        if (getIntent() != null && getIntent().getExtras() != null) {
            type = getIntent().getIntExtra("type", 1);
        }
        //title设置
        if (type == 1) {
            mTvTitle.setText(getResources().getString(R.string.takecare));
        } else if (type == 2) {
            pid = "2";
            mTvTitle.setText(getResources().getString(R.string.clean));
        } else if (type == 3) {
            pid = "3";
            mTvTitle.setText(getResources().getString(R.string.repair));
        } else if (type == 4) {
            pid = "4";
            mTvTitle.setText(getResources().getString(R.string.distribution));
        } else {
            pid = "5";
            mTvTitle.setText(getResources().getString(R.string.accompany));
        }
        fragments = new ArrayList<>();
        companyServiceTypeFragment = new CompanyServiceTypeFragment();
        fragments.add(companyServiceTypeFragment);
        workerServiceTypeFragment = new WorkerServiceTypeFragment();
        fragments.add(workerServiceTypeFragment);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(viewPagerAdapter);
        // Lets onPageSelected track index and recolour the labels as the user swipes.
        mViewPager.setOnPageChangeListener(this);


        // With no network the strip is never built, because initRecyclerView runs only from
        // getData's success callback.
        if (isNetworkAvaliable(this)) {
            getData();
        }
    }


    /**
     * Lays the sub-categories out horizontally. On a tap it passes the tapped entry's id to the
     * company fragment when index is 0 and to the worker fragment otherwise, so only the visible
     * page reloads.
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRvServiceType.setLayoutManager(manager);
        adapter = new ServiceTypeAdapter(ServiceTypeActivity.this, serviceList);
        adapter.setOnItemClickListener(new ServiceTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (index == 0) {
                    companyServiceTypeFragment.refresh(serviceList.get(position).getId());
                } else {
                    workerServiceTypeFragment.refresh(serviceList.get(position).getId());
                }

            }
        });
        mRvServiceType.setAdapter(adapter);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeping index in step with swipes makes a later sub-category tap reach the page now
        // shown.
        index = position;
        if (position == 0) {
            mTvCompany.setTextColor(getResources().getColor(R.color.purple));
            mTvWorker.setTextColor(getResources().getColor(R.color.black));
        } else {
            mTvCompany.setTextColor(getResources().getColor(R.color.black));
            mTvWorker.setTextColor(getResources().getColor(R.color.purple));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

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

    /**
     * Clicks on the back row and the two tab labels arrive here through xUtils event injection,
     * and a click is dropped whenever CheckDoubleClickUtil.isDoubleClick reports true.
     */
    @Event({R.id.llBack, R.id.tvCompany, R.id.tvWorker})
    private void clickEvent(View v) {
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.llBack:
                    backEvent();
                    break;
                case R.id.tvCompany:
                    // index is set directly as well as through setCurrentItem, and the colouring
                    // repeats what onPageSelected does for a swipe.
                    index = 0;
                    mViewPager.setCurrentItem(0);
                    mTvCompany.setTextColor(getResources().getColor(R.color.purple));
                    mTvWorker.setTextColor(getResources().getColor(R.color.black));
                    break;
                case R.id.tvWorker:
                    index = 1;
                    mViewPager.setCurrentItem(1);
                    mTvCompany.setTextColor(getResources().getColor(R.color.black));
                    mTvWorker.setTextColor(getResources().getColor(R.color.purple));
                    break;
            }
        }
    }

    /**
     * 小类别车产品
     */
    private void getData() {
        // Sends the category id with a fresh random string and timestamp. The sign is the MD5 of
        // the key string, the method name, the random string and the timestamp joined in that
        // order, so the same two values must go in both the body and the sign.
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.cart.list");
            params.addBodyParameter("pid", pid);
            String sign = CommonMethod.md5("YOUR_SIGN_KEY" + "service.cart.list" + randomString + timestamp);
            params.addBodyParameter("sign", sign);
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success; any other code shows the server's "msg"
                        // as a toast.
                        if (code == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // A missing or null "list" leaves the strip unbuilt, while an empty
                            // array still builds it with no items.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    int l = jsonArray.length();
                                    for (int i = 0; i < l; i++) {
                                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                        ServiceModel serviceModel = new ServiceModel();
                                        serviceModel.setId(tempJsonObject.optString("id"));
                                        serviceModel.setName(tempJsonObject.optString("name"));
                                        // The server's "icon" field is stored as the model's
                                        // image.
                                        serviceModel.setImage(tempJsonObject.optString("icon"));
                                        serviceList.add(serviceModel);
                                    }
                                }
                                // Built after every entry has been appended, so the adapter starts
                                // with the full list.
                                initRecyclerView();

                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A body that fails to parse is printed and dropped, and the strip stays
                        // unbuilt.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A transport failure only shows the network-error toast; nothing is retried.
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
     * Contract for the pager pages: refresh receives a sub-category id and reloads that page's
     * list for it.
     */
    public interface RefreshLinstener {
        void refresh(String id);
    }
}
