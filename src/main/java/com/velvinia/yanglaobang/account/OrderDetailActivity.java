/*
 * Shows one order passed in through the launching Intent and lets the user pay for it, cancel it
 * or mark it finished. onCreate reads the NeedModel extra. initView fills the order fields and
 * picks which buttons show from the status and the current time. For statuses other than "1" and
 * "2", getData asks the server for the worker or institution serving the order and fills one of
 * the two panels. Button taps open PayActivity or a confirm dialog whose OK runs cancelNeed or
 * finishNeed. A successful payment, cancel or finish sets RESULT_OK and closes the screen.
 */
package com.velvinia.yanglaobang.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.NeedModel;
import com.velvinia.yanglaobang.ui.NiceImageView;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.worker.PayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    @ViewInject(R.id.tvService)
    private TextView mTvService;

    @ViewInject(R.id.tvOrderNumber)
    private TextView mTvOrderNumber;

    @ViewInject(R.id.tvServiceTime)
    private TextView mTvServiceTime;

    @ViewInject(R.id.tvReserveTime)
    private TextView mTvReserveTime;

    @ViewInject(R.id.tvPrice)
    private TextView mTvPrice;

    @ViewInject(R.id.tvCash)
    private TextView mTvCash;

    /**
     * onCreate hides this panel for every order, and nothing in this class shows it again.
     */
    @ViewInject(R.id.userLayout)
    private LinearLayout mUserLayout;

    @ViewInject(R.id.ivPhoto)
    private NiceImageView mIvPhoto;

    @ViewInject(R.id.tvName)
    private TextView mTvName;

    @ViewInject(R.id.tvSex)
    private TextView mTvSex;

    @ViewInject(R.id.tvAge)
    private TextView mTvAge;

    @ViewInject(R.id.tvDial)
    private TextView mTvDial;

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

    @ViewInject(R.id.tvServiceNumber)
    private TextView mTvServiceNumber;

    /**
     * getData hides whichever of the company and worker panels does not match service_type; for
     * status "1" or "2" onCreate hides both.
     */
    @ViewInject(R.id.companyLayout)
    private LinearLayout mCompanyLayout;

    @ViewInject(R.id.ivLogo)
    private NiceImageView mIvLogo;

    @ViewInject(R.id.tvCompanyName)
    private TextView mTvCompanyName;

    @ViewInject(R.id.tvCompanyAddress)
    private TextView mTvCompanyAddress;

    @ViewInject(R.id.tvCompanyPhone)
    private TextView mTvCompanyPhone;

    @ViewInject(R.id.ivCompanyStar1)
    private ImageView mIvCompanyStar1;

    @ViewInject(R.id.ivCompanyStar2)
    private ImageView mIvCompanyStar2;

    @ViewInject(R.id.ivCompanyStar3)
    private ImageView mIvCompanyStar3;

    @ViewInject(R.id.ivCompanyStar4)
    private ImageView mIvCompanyStar4;

    @ViewInject(R.id.ivCompanyStar5)
    private ImageView mIvCompanyStar5;

    @ViewInject(R.id.tvCompanyServiceNumber)
    private TextView mTvCompanyServiceNumber;


    @ViewInject(R.id.workerLayout)
    private LinearLayout mWorkerLayout;

    /**
     * Row holding the cancel and pay buttons; initView hides the whole row for any status other
     * than "1", "2" or "3".
     */
    @ViewInject(R.id.llButton)
    private LinearLayout mLlButton;

    @ViewInject(R.id.btnCancel)
    private Button mBtnCancel;

    @ViewInject(R.id.btnPay)
    private Button mBtnPay;

    /**
     * Read from the "needModel" extra in onCreate; initView, getData, the click handler and both
     * dialogs all read it.
     */
    private NeedModel needModel;

    private Context context;

    /**
     * Minute-precision pattern used both to print the order time and to parse the start and end of
     * the service window, so parse input must be a date and a time joined by one space.
     */
    private SimpleDateFormat mFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Injection must follow setContentView so the annotated ids resolve against the inflated
        // layout.
        x.view().inject(this);
        // Kept so the Intent and Glide calls inside anonymous listeners and callbacks can reach
        // the activity, where this would be the inner object.
        context=this;
        mTvTitle.setText(getResources().getString(R.string.order_detail));

        // The extra is read only when the Intent carries extras; otherwise needModel keeps its
        // default and initView reads it as is.
        if(getIntent()!=null&&getIntent().getExtras()!=null){
            needModel = (NeedModel) getIntent().getSerializableExtra("needModel");
        }
        initView();

        mUserLayout.setVisibility(View.GONE);
        // The remote detail is fetched only for statuses other than "1" and "2", and only with a
        // network; with no network the provider panels keep their layout contents.
        if(needModel.getStatus().equals("1")||needModel.getStatus().equals("2")){
            mWorkerLayout.setVisibility(View.GONE);
            mCompanyLayout.setVisibility(View.GONE);
        }else{
            if(isNetworkAvaliable(OrderDetailActivity.this))getData();
        }
    }

    /**
     * Fills the order fields from needModel and sets button visibility; it must run after
     * injection and after needModel is assigned.
     */
    private void initView(){
        mTvService.setText("服务项目："+needModel.getService());
        mTvOrderNumber.setText("订单号："+needModel.getOrderNumber());
        mTvServiceTime.setText("服务时间："+needModel.getServiceDate()+" "+needModel.getServiceTime());
        // reserveTime is treated as seconds: appending "000" multiplies it by 1000 for Date's
        // milliseconds, so "1500" becomes 1500000 ms.
        mTvReserveTime.setText("下单时间："+mFormat.format(new Date(Long.parseLong(needModel.getReserveTime()+"000"))));
        // orderType "0" shows a budget, which is the negotiable label when priceType is "2" and
        // otherwise the price in yuan. Any other orderType shows the price per unit: price "50"
        // with unit U prints 50元/U.
        if(needModel.getOrderType().equals("0")){
            if(needModel.getPriceType().equals("2")){
                mTvPrice.setText("预算：面议");
            }else{
                mTvPrice.setText("预算："+needModel.getPrice()+"元");
            }
        }else{
            mTvPrice.setText("价格："+needModel.getPrice()+"元/"+needModel.getUnit());
        }
        // cash_status "0" shows unpaid, "1" shows a fixed 20-yuan deposit, and every other value,
        // empty included, shows refunded.
        if(needModel.getCash_status().equals("0")){
            mTvCash.setText("订单押金：未支付");
        }else if(needModel.getCash_status().equals("1")){
            mTvCash.setText("订单押金：20元");
        }else{
            mTvCash.setText("订单押金：已退还");
        }
        // The try covers the status "3" branch, where split or parse can throw; on a throw the
        // buttons keep the visibility they already had.
        try {
            if (needModel.getStatus().equals("1")) {
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnPay.setVisibility(View.VISIBLE);
            } else if (needModel.getStatus().equals("2")) {
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnPay.setVisibility(View.GONE);
            } else if (needModel.getStatus().equals("3")) {
                // serviceTime is read as "start-end": "08:00-10:00" gives "08:00" and "10:00",
                // each prefixed with serviceDate and a space before parsing.
                String[] times=needModel.getServiceTime().split("-");
                String startTime=needModel.getServiceDate() + " "+times[0];
                String endTime=needModel.getServiceDate() + " "+times[1];
                // Before the window opens the button cancels. After it closes, the same button is
                // relabelled to finish the order. During the window it is hidden. clickEvent
                // repeats the end-time test to choose the dialog.
                if (new Date().before(mFormat.parse(startTime))) {
                    mBtnCancel.setVisibility(View.VISIBLE);
                } else if (new Date().after(mFormat.parse(endTime))) {
                    mBtnCancel.setVisibility(View.VISIBLE);
                    mBtnCancel.setText(getString(R.string.finish_order));
                } else {
                    mBtnCancel.setVisibility(View.GONE);
                }
                mBtnPay.setVisibility(View.GONE);
            }else{
                mLlButton.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Single exit path shared by the back key and the back layout.
     */
    private void backEvent(){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        // Returning false leaves the key event unconsumed for every key.
        return false;
    }

    /**
     * xUtils binds this to the back layout, the pay button and the cancel button; taps that
     * CheckDoubleClickUtil reports as a double click are dropped before the switch.
     */
    @Event({R.id.llBack, R.id.btnPay, R.id.btnCancel})
    private void clickEvent(View view) {
        if(CheckDoubleClickUtil.isDoubleClick()){
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.btnPay:
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("order_sn", needModel.getOrderNumber());
                // The pay screen gets the order number under "order_sn", and its result returns to
                // onActivityResult under MyOrderActivity's request code.
                startActivityForResult(intent, MyOrderActivity.CODE_PAY_REQUEST);
                break;
            case R.id.btnCancel:
                try {
                    String[] times = needModel.getServiceTime().split("-");
                    // Same end-time test as initView: for status "3" past the window end this
                    // button finishes the order, otherwise it cancels. A serviceTime without "-"
                    // throws into the catch, and no dialog opens.
                    if (needModel.getStatus().equals("3") && new Date().after(mFormat.parse(needModel.getServiceDate() + " " + times[1]))) {
                        finishNeedDialog(needModel.getOrderNumber());
                    } else {
                        cancelNeedDialog(needModel.getOrderNumber());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the pay screen is passed back to this screen's caller before
        // closing; any other result leaves the screen open.
        if (requestCode == MyOrderActivity.CODE_PAY_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shared by both confirm dialogs. Building a new dialog overwrites it, and each button clears
     * it after dismissing.
     */
    private AlertDialog alert;

    /**
     * Builds a full-screen confirm dialog with the cancel tip: OK dismisses it and calls
     * cancelNeed, and the other button only dismisses. Nothing is built once the activity is
     * finishing.
     */
    public void cancelNeedDialog(final String order_sn) {
        try {
            if(!isFinishing()) {
                alert = new  android.app.AlertDialog.Builder(OrderDetailActivity.this,R.style.fullScreenDialog).create();
                // show() runs first so the AlertDialog installs its own content; setting the
                // window's content view afterwards replaces that with the custom layout.
                alert.show();
                // Touches outside do not close the dialog, so only its two buttons end it.
                alert.setCanceledOnTouchOutside(false);
                CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
                alert.getWindow().setContentView(R.layout.loginout_account_dialog);
                Button btnOK = (Button) alert.getWindow().findViewById(R.id.btnOk);
                TextView tvTip = (TextView) alert.getWindow().findViewById(R.id.tvTip);
                tvTip.setText(getString(R.string.cancel_need_tip));
                Button btnCancel = (Button) alert.getWindow().findViewById(R.id.btnCancel);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!OrderDetailActivity.this.isFinishing() && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }
                        // cancelNeed runs even when the dismiss was skipped because the activity
                        // was finishing.
                        cancelNeed(order_sn);
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!OrderDetailActivity.this.isFinishing() && alert != null) {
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
     * Same dialog as cancelNeedDialog but with the finish tip, and OK calls finishNeed.
     */
    public void finishNeedDialog(final String order_sn) {
        try {
            if(!isFinishing()) {
                alert = new  android.app.AlertDialog.Builder(OrderDetailActivity.this,R.style.fullScreenDialog).create();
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
                        if (!OrderDetailActivity.this.isFinishing() && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }
                        finishNeed(order_sn);
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!OrderDetailActivity.this.isFinishing() && alert != null) {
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

    //获取订单详情
    private void getData(){
        try {
            // Each request uses a fresh random string and timestamp stored in shared fields. The
            // sign is an MD5 of a fixed prefix, the method name, the random string and the
            // timestamp in that order, so changing any part or the order changes the sign the
            // server checks.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.order.detail");
            params.addBodyParameter("order_sn", needModel.getOrderNumber());
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_API_SECRET" + "user.order.detail" + randomString + timestamp));
            x.http().request(HttpMethod.POST,params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // A code of 1 means success; any other code shows the server's msg as a
                        // toast.
                        if(jsonObject.optInt("code")==1){
                            jsonObject=jsonObject.optJSONObject("response_data");
                            String service_type=jsonObject.optString("service_type");
                            // jsonObject is reassigned step by step: first the whole reply, then
                            // response_data, then its service_detail, which all later fields are
                            // read from.
                            jsonObject=jsonObject.optJSONObject("service_detail");
                            // service_type "1" fills the worker panel and hides the company one;
                            // any other value fills the company panel and hides the worker one.
                            if(service_type.equals("1")){
                                mCompanyLayout.setVisibility(View.GONE);
                                Glide.with(context).load(jsonObject.optString("photo_profile")).into(mIvPhoto);
                                mTvServiceNumber.setText("累计服务"+jsonObject.optString("order_num")+"次");
                                mTvName.setText(jsonObject.optString("name"));
                                // sex "1" shows male; anything else, a missing value included,
                                // shows female.
                                if(jsonObject.optString("sex").equals("1")){
                                    mTvSex.setText("性别：男");
                                }else{
                                    mTvSex.setText("性别：女");
                                }
                                mTvAge.setText("年龄："+jsonObject.optString("age"));
                                mTvDial.setText("联系方式："+jsonObject.optString("mobile"));
                                // star arrives as a string, and a non-number throws into the catch
                                // before the rating is drawn. Below 2 greys stars 2 to 5, leaving
                                // one; 3.5 greys stars 4 and 5; 5 or more greys none. Star 1 is
                                // never changed.
                                double star=Double.parseDouble(jsonObject.optString("star"));
                                if(star<2) {
                                    mIvStar2.setImageResource(R.drawable.icon_unstar);
                                    mIvStar3.setImageResource(R.drawable.icon_unstar);
                                    mIvStar4.setImageResource(R.drawable.icon_unstar);
                                    mIvStar5.setImageResource(R.drawable.icon_unstar);
                                }else if(star<3){
                                    mIvStar3.setImageResource(R.drawable.icon_unstar);
                                    mIvStar4.setImageResource(R.drawable.icon_unstar);
                                    mIvStar5.setImageResource(R.drawable.icon_unstar);
                                }else if(star<4){
                                    mIvStar4.setImageResource(R.drawable.icon_unstar);
                                    mIvStar5.setImageResource(R.drawable.icon_unstar);
                                }else if(star<5){
                                    mIvStar5.setImageResource(R.drawable.icon_unstar);
                                }
                            }else{
                                mWorkerLayout.setVisibility(View.GONE);
                                Glide.with(context).load(jsonObject.optString("logo")).into(mIvLogo);
                                mTvCompanyServiceNumber.setText("累计服务"+jsonObject.optString("order_num")+"次");
                                mTvCompanyName.setText(jsonObject.optString("inst_name"));
                                mTvCompanyAddress.setText("地址："+jsonObject.optString("address"));
                                mTvCompanyPhone.setText("联系方式："+jsonObject.optString("phone"));
                                // Same thresholds as the worker rating, applied to the company
                                // star row.
                                double star=Double.parseDouble(jsonObject.optString("star"));
                                if(star<2) {
                                    mIvCompanyStar2.setImageResource(R.drawable.icon_unstar);
                                    mIvCompanyStar3.setImageResource(R.drawable.icon_unstar);
                                    mIvCompanyStar4.setImageResource(R.drawable.icon_unstar);
                                    mIvCompanyStar5.setImageResource(R.drawable.icon_unstar);
                                }else if(star<3){
                                    mIvCompanyStar3.setImageResource(R.drawable.icon_unstar);
                                    mIvCompanyStar4.setImageResource(R.drawable.icon_unstar);
                                    mIvCompanyStar5.setImageResource(R.drawable.icon_unstar);
                                }else if(star<4){
                                    mIvCompanyStar4.setImageResource(R.drawable.icon_unstar);
                                    mIvCompanyStar5.setImageResource(R.drawable.icon_unstar);
                                }else if(star<5){
                                    mIvCompanyStar5.setImageResource(R.drawable.icon_unstar);
                                }
                            }
                        }else{
                            showToast(jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network errors are only printed: no toast, and the panels keep their layout
                    // contents.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //取消需求单
    private void cancelNeed(String order_sn){
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            // Signed like getData but with method user.order.cancel, which also appears inside the
            // sign string, so the two must stay equal.
            params.addBodyParameter("method", "user.order.cancel");
            params.addBodyParameter("order_sn", order_sn);
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_API_SECRET" + "user.order.cancel" + randomString + timestamp));
            x.http().request(HttpMethod.POST,params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        if(jsonObject.optInt("code")==1){
                            // On success the caller receives RESULT_OK and this screen closes;
                            // network errors reach onError, which does nothing, so the user sees
                            // no message.
                            showToast(getString(R.string.need_already_cancel));
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            showToast(jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //订单完成
    private void finishNeed(String order_sn){
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            // Same request as cancelNeed but with user.order.finish in both the method field and
            // the sign.
            params.addBodyParameter("method", "user.order.finish");
            params.addBodyParameter("order_sn", order_sn);
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_API_SECRET" + "user.order.finish" + randomString + timestamp));
            x.http().request(HttpMethod.POST,params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        if(jsonObject.optInt("code")==1){
                            // On success a finish toast shows, RESULT_OK is returned and the
                            // screen closes; any other code shows the server's msg, and the screen
                            // stays open.
                            showToast(getString(R.string.order_finish));
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            showToast(jsonObject.optString("msg"));
                        }
                    }catch (Exception e){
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
