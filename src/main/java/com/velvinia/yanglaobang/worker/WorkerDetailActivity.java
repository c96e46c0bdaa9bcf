/*
 * Shows one service worker's profile, popular services and most recent comment, all loaded by a
 * single signed request for the uid passed as the "id" intent extra. getData posts the request and
 * hands the response's detail object to initView. initView fills the header views, derives the
 * medal level from the order count and the star row from the rating, builds the service list and
 * shows at most one comment. Clicks dial the mobile number that initView stored, or open
 * UserAssessActivity with the same uid for the full comment list. getData is called only from
 * onCreate, and only when the network is available then.
 */
package com.velvinia.yanglaobang.worker;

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

import com.bumptech.glide.Glide;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.CommentAdapter;
import com.velvinia.yanglaobang.adapter.ServiceItemAdapter;
import com.velvinia.yanglaobang.model.CommentModel;
import com.velvinia.yanglaobang.model.ServiceModel;
import com.velvinia.yanglaobang.ui.NiceImageView;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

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
 * 护工详情
 */

public class WorkerDetailActivity extends BaseActivity {

    @ViewInject(R.id.ivPhoto)
    private NiceImageView mIvPhoto;
    @ViewInject(R.id.ivlevel)
    private ImageView mIvlevel;
    @ViewInject(R.id.tvlevel)
    private TextView mTvlevel;
    @ViewInject(R.id.tvServiceNumber)
    private TextView mTvServiceNumber;
    @ViewInject(R.id.name)
    private TextView mName;
    @ViewInject(R.id.sex)
    private TextView mSex;
    @ViewInject(R.id.age)
    private TextView mAge;
    @ViewInject(R.id.tvUserAssessNumber)
    private TextView mTvUserAssessNumber;
    @ViewInject(R.id.rvAssessList)
    private RecyclerView mRvAssessList;
    @ViewInject(R.id.rvServiceList)
    private RecyclerView mRvServiceList;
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
    @ViewInject(R.id.tvNoCheck)
    private TextView mTvNoCheck;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.llMore)
    private LinearLayout mLlMore;

    private Context mContext;

    private List<ServiceModel> mServiceList = new ArrayList<>();
    private List<CommentModel> mCommentList = new ArrayList<>();
    private ServiceItemAdapter adapter;
    private CommentAdapter commentAdapter;
    /**
     * Worker uid from the intent. It is sent with the detail request and forwarded to
     * UserAssessActivity.
     */
    private String service_uid;
    /**
     * Set by initView from "mobile" and used by the dial button. It stays null until a response
     * has been handled.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_detail);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.worker_detail));
        if (getIntent() != null && getIntent().getExtras() != null) {
            service_uid = getIntent().getStringExtra("id");
        }
        if (isNetworkAvaliable(this)) {
            getData();
        }
    }

    /**
     * Called only after the hot items have been added to mServiceList.
     */
    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvServiceList.setLayoutManager(manager);
        adapter = new ServiceItemAdapter(this, mServiceList);
        mRvServiceList.setAdapter(adapter);
    }

    /**
     * Expects the "detail" object. A missing object, a missing hot array or a non-numeric
     * order_num or star makes a call throw. The catch in getData then shows the network-error
     * toast, and every view after the failing step keeps its layout state.
     */
    private void initView(JSONObject jsonObject) {
        phone = jsonObject.optString("mobile");
        Glide.with(mContext).load(jsonObject.optString("photo_profile")).into(mIvPhoto);
        // Medal level comes from the cumulative order count. For example, 9 gives bronze, 10 to 19
        // give silver, and 20 or more give gold; negative counts also fall into bronze.
        int orderNumber = Integer.parseInt(jsonObject.optString("order_num"));
        if (orderNumber < 10) {
            mIvlevel.setImageResource(R.drawable.icon_bronze_medal);
            mTvlevel.setText("铜牌师傅");
            mTvlevel.setTextColor(getResources().getColor(R.color.bronze));
        } else if (orderNumber >= 10 && orderNumber < 20) {
            mIvlevel.setImageResource(R.drawable.icon_silver_medal);
            mTvlevel.setText("银牌师傅");
            mTvlevel.setTextColor(getResources().getColor(R.color.silver));
        } else {
            mIvlevel.setImageResource(R.drawable.icon_gold_medal);
            mTvlevel.setText("金牌师傅");
            mTvlevel.setTextColor(getResources().getColor(R.color.gold));
        }
        mTvServiceNumber.setText("累计服务" + orderNumber + "次");
        mName.setText(jsonObject.optString("name"));
        // Any sex value other than "1", including an empty string, is shown as female.
        if (jsonObject.optString("sex").equals("1")) {
            mSex.setText("性别：男");
        } else {
            mSex.setText("性别：女");
        }
        mAge.setText("年龄：" + jsonObject.optString("age"));
        // Only the stars above the rating's whole part switch to the unstar image, and lower stars
        // keep their layout image. For example, star 2.5 takes the star < 3 branch and dims stars
        // 3 to 5. A rating below 2 leaves only the first star, and a rating of 5 or more changes
        // nothing.
        double star = Double.parseDouble(jsonObject.optString("star"));
        if (star < 2) {
            mIvStar2.setImageResource(R.drawable.icon_unstar);
            mIvStar3.setImageResource(R.drawable.icon_unstar);
            mIvStar4.setImageResource(R.drawable.icon_unstar);
            mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 3) {
            mIvStar3.setImageResource(R.drawable.icon_unstar);
            mIvStar4.setImageResource(R.drawable.icon_unstar);
            mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 4) {
            mIvStar4.setImageResource(R.drawable.icon_unstar);
            mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 5) {
            mIvStar5.setImageResource(R.drawable.icon_unstar);
        }
        JSONArray jsonArray = jsonObject.optJSONArray("hot");
        if (jsonArray.length() > 0) {
            ServiceModel serviceModel;
            JSONObject tempJsonObject;
            int l = jsonArray.length();
            for (int i = 0; i < l; i++) {
                serviceModel = new ServiceModel();
                tempJsonObject = jsonArray.optJSONObject(i);
                // service_uid and service_limit come from the worker detail, not from the item, so
                // every service row carries the same worker id and distance limit.
                serviceModel.setService_id(jsonObject.optString("service_uid"));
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
            // The adapter is created only when hot has items, so an empty array leaves the service
            // list without an adapter.
            initRecyclerView();
        }
        // The count is shown in parentheses, e.g. "(12)". Only the exact string "0" hides the more
        // link and the comment list; any other value hides the no-comment label instead.
        mTvUserAssessNumber.setText("(" + jsonObject.optString("comment_num") + ")");
        if (jsonObject.optString("comment_num").equals("0")) {
            mLlMore.setVisibility(View.GONE);
            mRvAssessList.setVisibility(View.GONE);
        } else {
            mTvNoCheck.setVisibility(View.GONE);
            JSONArray tempJsonArray = jsonObject.optJSONArray("comment_list");
            // Only the first entry of comment_list is shown here; the rest are reached through the
            // more link. Comment photos are not read on this screen.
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
     * Binds a new CommentAdapter over mCommentList, which holds at most one comment.
     */
    private void initAssessRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvAssessList.setLayoutManager(manager);
        commentAdapter = new CommentAdapter(this, mCommentList);
        mRvAssessList.setAdapter(commentAdapter);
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

    @Event({R.id.llBack, R.id.ivDial, R.id.llMore})
    private void clickEvent(View view) {
        // Taps that CheckDoubleClickUtil judges too close to the previous one are ignored.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.ivDial:
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is involved.
                Intent i1 = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phone);
                i1.setData(data);
                startActivity(i1);
                break;
            case R.id.llMore:
                Intent intent = new Intent(this, UserAssessActivity.class);
                // Uses the same "id" extra key that UserAssessActivity reads for its uid.
                intent.putExtra("id", service_uid);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获得护工详情
     */
    private void getData() {
        try {
            // randomString and timestamp are inherited fields. Both are regenerated for each
            // request because they feed the signature.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams paams = CommonMethod.getParams(Const.BASEURL);
            paams.addBodyParameter("random_str", randomString);
            paams.addBodyParameter("timestamp", timestamp);
            paams.addBodyParameter("method", "service.worker.detail");
            paams.addBodyParameter("service_uid", service_uid);
            // Same signing scheme as the comment list, with the method name service.worker.detail.
            // service_uid is not part of the signature.
            String sign = CommonMethod.md5("APP_SECRET_PLACEHOLDER" + "service.worker.detail" + randomString + timestamp);
            paams.addBodyParameter("sign", sign);

            x.http().request(HttpMethod.POST, paams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // The worker data sits two levels deep, under response_data and then
                            // detail.
                            jsonObject = jsonObject.optJSONObject("detail");
                            initView(jsonObject);
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions thrown inside initView also land here, so a malformed detail
                        // field shows the network-error toast.
                        showToast(getString(R.string.network_error));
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
            e.printStackTrace();
        }

    }

}
