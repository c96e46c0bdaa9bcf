/*
 * Shows the organisations in the website_list of the server's signed "home" response as a
 * two-column grid. Pulling to refresh and the first load both run getData. getData clears and
 * refills the single list the adapter holds, then notifies it. Tapping an item opens
 * IntelligentWebsiteActivity for that organisation.
 */
package com.velvinia.yanglaobang.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.CompanySettleInAdapter;
import com.velvinia.yanglaobang.model.CompanyModel;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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
 * 优质机构
 */
public class ExcellentOrganizationActivity extends BaseActivity{


    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.rvCompanyList)
    private RecyclerView mRvCompanyList;   //单位列表
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    private CompanySettleInAdapter adapter;
    /**
     * The adapter gets this same instance. It must be changed in place, not reassigned, or the
     * adapter keeps showing the old list.
     */
    private List<CompanyModel> mCompanyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excellent_organization);
        x.view().inject(this);

        mTvTitle.setText(getResources().getString(R.string.excellent_organization));
        // Two columns, scrolling vertically.
        mRvCompanyList.setLayoutManager(new FullyGridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        adapter = new CompanySettleInAdapter(this, mCompanyList);
        adapter.setOnItemClickListener(new CompanySettleInAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ExcellentOrganizationActivity.this, IntelligentWebsiteActivity.class);
                // The extras carry index 5 plus the tapped item's id and cart. position indexes
                // mCompanyList directly, so the list and the adapter must stay in step.
                intent.putExtra("index", 5);
                intent.putExtra("id", mCompanyList.get(position).getId());
                intent.putExtra("cart", mCompanyList.get(position).getCart());
                startActivity(intent);
            }
        });
        mRvCompanyList.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData();
            }
        });
        // The first load uses the same path as a pull refresh.
        getData();
    }

    /**
     * 优质机构：home 接口的 website_list
     */
    private void getData() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "home");
            // The sign is the MD5 of a fixed prefix, "home", the random string and the timestamp,
            // matching the "method" parameter.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "home" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            // If response_data is absent, the call below throws and is caught. The
                            // list then keeps its old items, but the refresh still ends in
                            // onFinished.
                            JSONArray jsonArray = jsonObject.optJSONObject("response_data").optJSONArray("website_list");
                            // The list is cleared only on code 1, so a failed refresh keeps what
                            // was shown.
                            mCompanyList.clear();
                            // A missing website_list counts as length 0, which leaves the grid
                            // empty. An array of three entries gives three models in server order.
                            for (int i = 0, l = jsonArray == null ? 0 : jsonArray.length(); i < l; i++) {
                                JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                CompanyModel companyModel = new CompanyModel();
                                companyModel.setId(tempJsonObject.optString("id"));
                                companyModel.setCart(tempJsonObject.optString("cart"));
                                // The server's "photo" key is stored as the model's picture.
                                companyModel.setPicture(tempJsonObject.optString("photo"));
                                companyModel.setName(tempJsonObject.optString("name"));
                                mCompanyList.add(companyModel);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so the refresh indicator always stops,
                    // whether the load came from onCreate or a pull.
                    refreshLayout.finishRefresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回事件
     */
    private void backEvent(){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back finishes the activity, and the method returns false for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backEvent();
                break;
        }
        return false;
    }

    /**
     * 按钮事件处理
     *
     * @param view
     */
    @Event(value = {R.id.llBack})
    private void clickEvent(View view) {
        // A repeated tap on back inside the double-click window is ignored.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.llBack:    //返回
                    backEvent();
                    break;

            }
        }
    }
}
