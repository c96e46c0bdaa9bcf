/*
 * Shows one institution's detail page. onCreate reads the institution id from the launching intent
 * and, when the network is available, getData posts a signed request. On success, that request
 * passes the response's "detail" object to initView. initView fills the texts, the medal tier, the
 * star row, the photo banner, the service list and the first comment, and stores the phone,
 * coordinates and address in fields. clickEvent later reads those fields to open the map, the
 * dialer or the full comment list, so those actions only carry real data once a response has been
 * applied.
 */
package com.velvinia.yanglaobang.company;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvinia.yanglaobang.AddressMapShowActivity;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.CommentAdapter;
import com.velvinia.yanglaobang.adapter.ServiceItemAdapter;
import com.velvinia.yanglaobang.model.CommentModel;
import com.velvinia.yanglaobang.model.ServiceModel;
import com.velvinia.yanglaobang.ui.BannerNetViewHolder;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.worker.UserAssessActivity;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.utils.BannerUtils;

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
 * 企业详情
 */
public class CompanyDetailActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.banner)
    private BannerViewPager mBanner;
    @ViewInject(R.id.tvCompanyName)
    private TextView mTvCompanyName;
    @ViewInject(R.id.tvUserAssessNumber)
    private TextView mTvUserAssessNumber;
    @ViewInject(R.id.tvServiceNumber)
    private TextView mTvServiceNumber;
    @ViewInject(R.id.tvCompanyIntroduce)
    private TextView mTvCompanyIntroduce;
    @ViewInject(R.id.rvServiceList)
    private RecyclerView mRvServiceList;
    @ViewInject(R.id.rvAssessList)
    private RecyclerView mRvAssessList;
    @ViewInject(R.id.ivStar1)
    private ImageView mIvStar1;
    @ViewInject(R.id.ivStar2)
    private ImageView mIvStar2;
    @ViewInject(R.id.ivStar3)
    private ImageView mIvStar3;
    @ViewInject(R.id.ivStar4)
    private ImageView mIvStar4;
    @ViewInject(R.id.ivStar5)
    private ImageView mIvStar5;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.tvCompanyLevel)
    private ImageView mTvCompanyLevel;
    @ViewInject(R.id.tvLevelName)
    private TextView mTvLevelName;
    @ViewInject(R.id.tvNoCheck)
    private TextView mTvNoCheck;
    @ViewInject(R.id.llMore)
    private LinearLayout mLlMore;
    /**
     * Set to this activity in onCreate; initBanner uses it to resolve the indicator colors.
     */
    private Context mContext;
    /**
     * inst_uid comes from the "id" extra; the other four stay null until initView fills them, and
     * clickEvent reads them when building its intents.
     */
    private String inst_uid, phone, lat, lng, address;
    private ServiceItemAdapter adapter;
    private CommentAdapter commentAdapter;
    /**
     * The adapters receive these same list objects, and initView appends every item before
     * creating the adapter, so no change notification is needed afterwards.
     */
    private List<ServiceModel> mServiceList = new ArrayList<>();
    private List<CommentModel> mCommentList = new ArrayList<>();
    /**
     * Photo URLs in response order, handed to the banner's create call.
     */
    private List<String> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        // Injection must happen before any annotated view field is touched; it also binds
        // clickEvent to its four view ids through the @Event annotation.
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.company_detail));
        // Without extras inst_uid stays null and the request is still sent with that value.
        if (getIntent() != null && getIntent().getExtras() != null) {
            inst_uid = getIntent().getStringExtra("id");
        }
        // With no network nothing is requested and the page keeps its layout defaults; there is no
        // retry here.
        if (isNetworkAvaliable(this)) {
            getData();
        }
    }

    /**
     * 服务项目
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvServiceList.setLayoutManager(manager);
        adapter = new ServiceItemAdapter(this, mServiceList);
        mRvServiceList.setAdapter(adapter);
    }

    /**
     * Applies the server's detail object to the screen in a fixed order: intro and banner, name
     * and medal tier, stars, address, services, then comments. An exception thrown part way
     * through reaches the catch in onSuccess and leaves the later sections untouched.
     */
    private void initView(JSONObject jsonObject) {
        phone = jsonObject.optString("phone");
        mTvCompanyIntroduce.setText(jsonObject.optString("base_info"));
        // isNull is true both for a missing key and for a JSON null, so the banner is only built
        // when a non-empty photo array arrives.
        if (!jsonObject.isNull("photo")) {
            JSONArray tempJsonArray = jsonObject.optJSONArray("photo");
            if (tempJsonArray.length() > 0) {
                int j = tempJsonArray.length();
                for (int k = 0; k < j; k++) {
                    pictures.add(tempJsonArray.optString(k));
                }
                initBanner();
            }

        }
        mTvCompanyName.setText(jsonObject.optString("inst_name"));
        // order_num arrives as a string; a non-numeric value makes parseInt throw and stops
        // initView at this point.
        int orderNumber = Integer.parseInt(jsonObject.optString("order_num"));
        // Tiers by order count: 9 gives the bronze icon and text, 10 to 19 silver, 20 and above
        // gold; the >= 10 test is always true once the first branch has failed.
        if (orderNumber < 10) {
            mTvCompanyLevel.setImageResource(R.drawable.icon_bronze_medal);
            mTvLevelName.setText("铜牌师傅");
            mTvLevelName.setTextColor(getResources().getColor(R.color.bronze));
        } else if (orderNumber >= 10 && orderNumber < 20) {
            mTvCompanyLevel.setImageResource(R.drawable.icon_silver_medal);
            mTvLevelName.setText("银牌师傅");
            mTvLevelName.setTextColor(getResources().getColor(R.color.silver));
        } else {
            mTvCompanyLevel.setImageResource(R.drawable.icon_gold_medal);
            mTvLevelName.setText("金牌师傅");
            mTvLevelName.setTextColor(getResources().getColor(R.color.gold));
        }
        // The same parsed count is shown as the cumulative service total.
        mTvServiceNumber.setText("累计服务" + orderNumber + "次");
        // Stars are only ever switched to icon_unstar here, so the rest keep their layout image.
        // For example, 3.7 falls in the star < 4 branch and clears the fourth and fifth. Any value
        // of 5 or more changes nothing. Below 2, including 0 or negatives, only the first star is
        // left.
        double star = Double.parseDouble(jsonObject.optString("star"));
        if (star < 2) {//1
            mIvStar2.setImageResource(R.drawable.icon_unstar);
            mIvStar3.setImageResource(R.drawable.icon_unstar);
            mIvStar4.setImageResource(R.drawable.icon_unstar);
            mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 3) {//2
            mIvStar3.setImageResource(R.drawable.icon_unstar);
            mIvStar4.setImageResource(R.drawable.icon_unstar);
            mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 4) {//3
            mIvStar4.setImageResource(R.drawable.icon_unstar);
            mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 5) {//4
            mIvStar5.setImageResource(R.drawable.icon_unstar);
        }
        lat = jsonObject.optString("lat");
        lng = jsonObject.optString("lng");
        address = jsonObject.optString("address");
        mTvAddress.setText(address);

        // Each entry of "hot" becomes one service row; service_id and the distance limit are
        // copied from the outer object, so every row carries the same two values.
        JSONArray jsonArray = jsonObject.optJSONArray("hot");
        if (jsonArray.length() > 0) {
            int l = jsonArray.length();
            for (int i = 0; i < l; i++) {
                ServiceModel serviceModel = new ServiceModel();
                JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                serviceModel.setService_id(jsonObject.optString("inst_uid"));
                serviceModel.setId(tempJsonObject.optString("cart_id"));
                serviceModel.setPicture(tempJsonObject.optString("icon"));
                serviceModel.setName(tempJsonObject.optString("cart_name"));
                serviceModel.setPrice(tempJsonObject.optString("price"));
                serviceModel.setDistanceLimit(jsonObject.optString("service_limit"));
                serviceModel.setOrderNumber(tempJsonObject.optString("num"));
                serviceModel.setUnit(tempJsonObject.optString("unit"));
                serviceModel.setRemark(tempJsonObject.optString("remark"));
                mServiceList.add(serviceModel);
            }
            // The adapter is created only when at least one service exists; otherwise the list
            // view never gets an adapter.
            initRecyclerView();
        }

        // The count is shown as received, in parentheses, and the test below compares that same
        // string.
        mTvUserAssessNumber.setText("(" + jsonObject.optString("comment_num") + ")");
        // Exactly "0" hides the "more" link and the list. Any other value hides the empty label
        // instead and shows only entry 0 of comment_list, leaving the rest to the screen opened by
        // llMore.
        if (jsonObject.optString("comment_num").equals("0")) {
            mLlMore.setVisibility(View.GONE);
            mRvAssessList.setVisibility(View.GONE);
        } else {
            mTvNoCheck.setVisibility(View.GONE);
            JSONArray tempJsonArray = jsonObject.optJSONArray("comment_list");
            if (tempJsonArray.length() > 0) {
                CommentModel commentModel = new CommentModel();
                JSONObject tempJsonObject = tempJsonArray.optJSONObject(0);
                commentModel.setStar(tempJsonObject.optString("star"));
                commentModel.setName(tempJsonObject.optString("nickname"));
                commentModel.setHeadUrl(tempJsonObject.optString("photo_profile"));
                commentModel.setComment(tempJsonObject.optString("content"));
                commentModel.setTime(tempJsonObject.optString("create_time"));
                mCommentList.add(commentModel);
                initAssessRecyclerView();
            }
        }
    }

    /**
     * Configures the banner's indicator, spacing and page holder; create(pictures) comes last so
     * it builds the pages with all settings already applied.
     */
    private void initBanner() {
        mBanner.setIndicatorGap(BannerUtils.dp2px(6))
                .setHolderCreator(new HolderCreator<BannerNetViewHolder>() {
                    @Override
                    public BannerNetViewHolder createViewHolder() {
                        // Each banner page is drawn by a new BannerNetViewHolder.
                        return new BannerNetViewHolder();
                    }
                });
        mBanner.setIndicatorStyle(0)
                .setIndicatorSlideMode(3)
                .setIndicatorGravity(0)
                .setIndicatorHeight(BannerUtils.dp2px(4))
                .setPageMargin(0)
                .setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
                    @Override
                    public void onPageClick(int position) {

                    }
                })
                .setIndicatorColor(mContext.getResources().getColor(R.color.red_normal_color), mContext.getResources().getColor(R.color.red_checked_color))
                .setIndicatorRadius(BannerUtils.dp2px(4))
                .create(pictures);
    }

    /**
     * 用户评价
     */
    private void initAssessRecyclerView() {
        // Vertical list of the single comment picked out by initView.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvAssessList.setLayoutManager(manager);
        commentAdapter = new CommentAdapter(this, mCommentList);
        mRvAssessList.setAdapter(commentAdapter);
    }

    /**
     * Shared exit used by both the hardware back key and the on-screen back button.
     */
    private void backEvent() {
        finish();
    }


    /**
     * 手机自带返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on; false is returned for every key, including back, so the
        // framework's own key handling still runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backEvent();
                break;

        }
        return false;
    }

    @Event(value = {R.id.rlAddress, R.id.llMore, R.id.llCall, R.id.llBack})
    private void clickEvent(View v) {
        // Clicks that CheckDoubleClickUtil reports as rapid repeats are dropped, so a double tap
        // does not open two screens.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.rlAddress:
                    // Coordinates are forwarded as the strings received from the server.
                    Intent intent = new Intent(this, AddressMapShowActivity.class);
                    intent.putExtra("address", address);
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lng);
                    startActivity(intent);
                    break;
                case R.id.llMore:
                    Intent intent1 = new Intent(this, UserAssessActivity.class);
                    // Passes the same institution id this screen was opened with, under the same
                    // "id" key.
                    intent1.putExtra("id", inst_uid);
                    startActivity(intent1);
                    break;
                case R.id.llCall:
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call.
                    Intent intents = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phone);
                    intents.setData(data);
                    startActivity(intents);
                    break;
                case R.id.llBack:
                    backEvent();
                    break;
            }
        }
    }

    /**
     * Builds and posts the detail request; the response is applied on the callback, not in this
     * method.
     */
    private void getData() {
        try {
            // Stored in inherited fields before building the body, so the values sent match those
            // hashed into the sign.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.inst.detail");
            params.addBodyParameter("inst_uid", inst_uid);
            // The sign is an MD5 hash of a constant string, the method name, the random string and
            // the timestamp, concatenated in that order; changing any of them without updating the
            // sign changes the hash.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "service.inst.detail" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 1 means success and the data sits under response_data.detail; any
                        // other code shows the server's msg as a toast.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data").optJSONObject("detail");
                            initView(jsonObject);
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }

                    } catch (Exception e) {
                        // Parse or initView failures are only printed, leaving the page as far as
                        // it had been filled.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            // Failures while building the request are printed and no request is sent.
            e.printStackTrace();
        }
    }
}
