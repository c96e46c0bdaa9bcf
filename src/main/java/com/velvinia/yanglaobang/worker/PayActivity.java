/*
 * Shows an order awaiting WeChat payment and starts the payment. The order number arrives as the
 * "order_sn" extra. Every onResume posts a signed user.order.pay request and stores the response
 * data in payInfo, then either finishes with RESULT_OK or fills in the order number and amount and
 * shows the pay section. The pay button copies the payment fields from payInfo into a PayReq for
 * the application's WeChat API, and leaving by back sets RESULT_CANCELED.
 */
package com.velvinia.yanglaobang.worker;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.YanglaobangApplication;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单支付（微信支付）；订单已支付时返回 RESULT_OK
 */
public class PayActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.llPay)
    private LinearLayout mLlPay;
    @ViewInject(R.id.tvOrderSn)
    private TextView mTvOrderSn;
    @ViewInject(R.id.tvAmount)
    private TextView mTvAmount;
    private String orderSn;
    /**
     * Null until the first successful response; each later response replaces it, and the pay
     * button reads its fields.
     */
    private JSONObject payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(R.string.pay_title));
        // No request is sent here; onResume, which follows onCreate, sends the first one.
        orderSn = getIntent().getStringExtra("order_sn");
    }

    /**
     * 每次回到本页都重新查询，支付成功的订单直接返回
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This also runs when the user comes back from the WeChat app, so a payment finished there
        // is picked up by the new query.
        getPayInfo();
    }

    private void getPayInfo() {
        try {
            // A fresh random string and seconds timestamp are made for each request, and the same
            // two values go into both the body fields and the sign.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.order.pay");
            params.addBodyParameter("order_sn", orderSn);
            // The sign is the lowercase md5 of the constant prefix, the method name, the random
            // string and the timestamp, in that order; any change to these or to their order
            // changes the hash.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.order.pay" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any other code, including a missing one read as 0, shows the server's
                        // msg instead.
                        if (jsonObject.optInt("code") == 1) {
                            payInfo = jsonObject.optJSONObject("response_data");
                            // Only status "1" keeps the page open for payment. Any other value,
                            // including a missing status read as an empty string, is treated as
                            // paid and closes the page with RESULT_OK.
                            if (!"1".equals(payInfo.optString("status"))) {//已支付
                                setResult(RESULT_OK);
                                finish();
                                return;
                            }
                            mTvOrderSn.setText("订单号：" + orderSn);
                            mTvAmount.setText("¥" + payInfo.optString("amount"));
                            // The pay section appears only after unpaid order data has arrived.
                            mLlPay.setVisibility(View.VISIBLE);
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A response that isn't valid JSON, or any other failure while handling
                        // it, is only logged.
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

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void backEvent() {
        // Tells the caller the page closed without confirming payment.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event({R.id.llBack, R.id.btnPay})
    private void clickEvent(View view) {
        // This is the app-wide 500 ms throttle, so a tap soon after a click on another screen is
        // also ignored.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.btnPay://微信支付
                PayReq request = new PayReq();
                // Field names follow the keys of the response data; a missing key becomes an empty
                // string.
                request.appId = payInfo.optString("appid");
                request.partnerId = payInfo.optString("partnerid");
                request.prepayId = payInfo.optString("prepayid");
                request.packageValue = payInfo.optString("package");
                request.nonceStr = payInfo.optString("noncestr");
                request.timeStamp = payInfo.optString("timestamp");
                request.sign = payInfo.optString("sign");
                // A false return means the request wasn't handed to WeChat; the payment result
                // itself does not come back through this call.
                if (!YanglaobangApplication.getInstance().msgApi.sendReq(request)) {
                    showToast(getResources().getString(R.string.install_wechat_first));
                }
                break;
        }
    }
}
