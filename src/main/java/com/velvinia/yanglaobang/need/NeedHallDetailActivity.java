/*
 * Shows one need from the order hall, which arrives as a serialized NeedModel, loads its pictures
 * from the server, and lets the user open the location on a map, dial the poster or accept the
 * order. onCreate reads the model, fills the text views through initView and, if the network is
 * up, calls getData; its reply fills pictureList and then initPicture builds the grid. Accepting
 * runs two chained requests: getUserInformation stores the user's role and auth status, and only
 * status "2" leads on to receiverOrder, which posts the acceptance and opens the worker or
 * business home page by role.
 */
package com.velvinia.yanglaobang.need;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvinia.yanglaobang.AddressMapShowActivity;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.CompanyEnterActivity;
import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.account.WorkerEnterActivity;
import com.velvinia.yanglaobang.adapter.PreviewImageAdapter;
import com.velvinia.yanglaobang.model.NeedModel;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 抢单大厅详情页
 */
public class NeedHallDetailActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;//标题

    @ViewInject(R.id.tvService_type)
    private TextView mTvService_type;//服务类型

    @ViewInject(R.id.tvNeed_location)
    private TextView mTvNeed_location;//需求位置

    @ViewInject(R.id.tvNeed_price)
    private TextView mTvNeed_price;//需求价格

    @ViewInject(R.id.tvDoor_time)
    private TextView mTvDoor_time;//上门时间

    @ViewInject(R.id.tvNeed_describe)
    private TextView mTvNeed_describe;//需求描述

    @ViewInject(R.id.rvPictures)
    private RecyclerView mRvPictures;//图片

    @ViewInject(R.id.llBottom)
    private LinearLayout mLlBottom;//底部布局

    /**
     * Holds this activity so the anonymous click listeners can pass it to PictureSelector.
     */
    private NeedHallDetailActivity mContext;
    private PreviewImageAdapter adapter;
    /**
     * Set only from the intent extra in onCreate; initView, the click handler, getData and
     * receiverOrder all dereference it.
     */
    private NeedModel needModel;
    /**
     * Filled by getData's reply and shared by reference with the adapter and the preview calls; it
     * is appended to, never cleared.
     */
    private ArrayList<LocalMedia> pictureList = new ArrayList<>();//图片列表
    /**
     * Copied from the model in onCreate and used only to build the tel: URI for the dialer.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_hall_detail);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.need_hall_detail));
        if(getIntent() != null && getIntent().getExtras() != null){
            // The key "needModel" must match the one NeedListActivity uses when it puts the row's
            // model into the intent.
            needModel = (NeedModel)getIntent().getSerializableExtra("needModel");
            phone = needModel.getPhone();
        }
        // The text fields come from the passed model, so they show even when the network check
        // below fails and no pictures are loaded.
        initView();
        if (isNetworkAvaliable(this)) {//检查网络是否可用
            getData();
        }
    }

    //显示需求信息
    private void initView(){
        mTvService_type.setText(needModel.getService());
        mTvNeed_location.setText(needModel.getAddress());
        // Price type "0" means the price is negotiable and shows 面议; any other type shows the
        // amount with 元 appended, e.g. price "120" gives "120元".
        if(needModel.getPriceType().equals("0")){
            mTvNeed_price.setText("面议");
        }else {
            mTvNeed_price.setText(needModel.getPrice() + "元");
        }
        mTvDoor_time.setText(needModel.getServiceTime());
        mTvNeed_describe.setText(needModel.getDescribe());
        // Only status "2" keeps the bottom bar with the accept and phone buttons; every other
        // status hides it.
        if(!needModel.getStatus().equals("2")){//状态不为2时不可接单
            mLlBottom.setVisibility(View.GONE);//底部按钮
        }
    }

    /**
     * 初始化图片控件
     */
    private void initPicture() {
        // With no pictures the grid is hidden rather than given an empty adapter.
        if (pictureList.size() > 0) {
            //设置本地适配器
            FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            mRvPictures.setLayoutManager(manager);
            adapter = new PreviewImageAdapter(this);
            adapter.setList(pictureList);

            mRvPictures.setAdapter(adapter);
            adapter.setOnItemClickListener(new PreviewImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    if (pictureList.size() > 0) {
                        LocalMedia media = pictureList.get(position);
                        String pictureType = media.getPictureType();
                        // The returned type picks the viewer: 1 opens the image preview at the
                        // tapped position over the whole list, 2 plays the item as video, 3 as
                        // audio; any other value does nothing.
                        int mediaType = PictureMimeType.pictureToVideo(pictureType);//检测图片还是视频
                        switch (mediaType) {
                            case 1:// 预览图片 PictureConfig.TYPE_PICTURE
                                PictureSelector.create(mContext).externalPicturePreview(position, pictureList);
                                break;
                            case 2:// 预览视频PictureConfig.TYPE_VIDEO
                                PictureSelector.create(mContext).externalPictureVideo(media.getPath());
                                break;
                            case 3:// 预览音频PictureConfig.TYPE_AUDIO
                                PictureSelector.create(mContext).externalPictureAudio(media.getPath());
                                break;
                        }
                    }
                }
            });
        } else {
            mRvPictures.setVisibility(View.GONE);//图片列表隐藏
        }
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
        // The back key finishes the activity through backEvent before false is returned.
        return false;
    }

    //设置点击事件
    @Event(value = {R.id.llBack, R.id.llNeed_location, R.id.receiverOrder, R.id.phoneConsult})
    private void clickEvent(View view) {
        // Taps that CheckDoubleClickUtil reports as a double click are dropped, so one tap cannot
        // start two screens or two requests.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.llBack://返回按钮的功能
                    backEvent();
                    break;
                case R.id.llNeed_location://需求位置
                    // The map page receives the model's address, lat and lng strings under these
                    // three keys.
                    Intent intent = new Intent(this, AddressMapShowActivity.class);
                    intent.putExtra("address", needModel.getAddress());
                    intent.putExtra("lat", needModel.getLat());
                    intent.putExtra("lng", needModel.getLng());
                    startActivity(intent);
                    break;
                case R.id.phoneConsult://电话咨询
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phone);
                    phoneIntent.setData(data);
                    startActivity(phoneIntent);
                    break;
                case R.id.receiverOrder://接单
                    // With no stored token the user is sent to log in; otherwise the role check in
                    // getUserInformation decides whether the order can be taken.
                    if (CommonMethod.getData("token", null) == null) {
                        intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        getUserInformation();
                    }
                    break;
            }
        }
    }

    /**
     * 获取需求详情中的图片
     */
    private void getData(){
        try {
            //公参
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams requestParams = CommonMethod.getParams(Const.BASEURL);
            requestParams.addBodyParameter("random_str", randomString);
            requestParams.addBodyParameter("timestamp", timestamp);
            requestParams.addBodyParameter("method", "require.detail");
            // The order number identifies which need the server returns details for.
            requestParams.addBodyParameter("order_sn", needModel.getOrderNumber());

            requestParams.addBodyParameter("sign", CommonMethod.md5("SIGN_SECRET_PLACEHOLDER" + "require.detail" + randomString + timestamp));
            x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 1 means success; any other code shows the server's msg as a toast
                        // and leaves the pictures untouched.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // A missing or null img_path adds nothing, but initPicture still runs
                            // and so hides the empty grid.
                            if(!jsonObject.isNull("img_path")){
                                JSONArray tempJsonArray = jsonObject.optJSONArray("img_path");
                                if(tempJsonArray.length() > 0){
                                    for(int i = 0,length = tempJsonArray.length(); i < length; i++){
                                        LocalMedia localMedia = new LocalMedia();
                                        // Each server path is marked with picture type "1" so the
                                        // click handler above treats it as an image.
                                        localMedia.setPictureType("1");
                                        localMedia.setPath(tempJsonArray.optString(i));
                                        pictureList.add(localMedia);
                                    }
                                }
                            }
                            initPicture();
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failures are only logged here, so the page stays without pictures
                    // and shows no toast.
                    ex.printStackTrace();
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
     * 获取用户信息
     */
    private void getUserInformation() {
        try {
            //公参
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams requestParams = CommonMethod.getParams(Const.BASEURL);
            requestParams.addBodyParameter("random_str", randomString);
            requestParams.addBodyParameter("timestamp", timestamp);
            requestParams.addBodyParameter("method", "user.info");

            requestParams.addBodyParameter("sign", CommonMethod.md5("SIGN_SECRET_PLACEHOLDER" + "user.info" + randomString + timestamp));
            x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // Role and status are saved first and then read back with default "0":
                            // role "0" cannot accept, role "1" is a worker and any other role is a
                            // business, and both may accept only when status is "2". For example,
                            // role "1" with status "1" shows the toast about settling in as a
                            // worker.
                            CommonMethod.saveData("role", jsonObject.optString("service_type")); //服务类型 1:师傅 2:商家
                            CommonMethod.saveData("status", jsonObject.optString("auth_status"));
                            if (CommonMethod.getData("role", "0").equals("0")) {
                                showToast("认证为商家或者师傅方可接单");
                            } else if (CommonMethod.getData("role", "0").equals("1")) {
                                if (CommonMethod.getData("status", "0").equals("2")) {
                                    receiverOrder();
                                } else {
                                    showToast("入驻成为师傅后方可接单");
                                }
                            } else {
                                if (CommonMethod.getData("status", "0").equals("2")) {
                                    receiverOrder();
                                } else {
                                    showToast("入驻成为商家后方可接单");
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
     * 确认接单
     */
    private void receiverOrder() {
        try {
            //公参
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams requestParams = CommonMethod.getParams(Const.BASEURL);
            requestParams.addBodyParameter("random_str", randomString);
            requestParams.addBodyParameter("timestamp", timestamp);
            requestParams.addBodyParameter("method", "require.accept");
            // The same order number as in getData tells the server which need is being accepted.
            requestParams.addBodyParameter("order_sn", needModel.getOrderNumber());

            requestParams.addBodyParameter("sign", CommonMethod.md5("SIGN_SECRET_PLACEHOLDER" + "require.accept" + randomString + timestamp));
            x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            Intent intent;
                            // Role is read from the value getUserInformation just stored: "1"
                            // opens the worker home page, any other value the business page; this
                            // page is not finished and stays on the back stack.
                            if (CommonMethod.getData("role", "0").equals("1")) {
                                intent = new Intent(NeedHallDetailActivity.this, WorkerEnterActivity.class);//进入师傅服务者主页
                                startActivity(intent);
                            } else {
                                intent = new Intent(NeedHallDetailActivity.this, CompanyEnterActivity.class);//进入商家服务者主页
                                startActivity(intent);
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
