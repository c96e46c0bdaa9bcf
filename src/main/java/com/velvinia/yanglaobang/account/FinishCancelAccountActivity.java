/*
 * Checks whether the current account may be cancelled, and cancels it when allowed. On create, if
 * the network is available, getData posts a signed "check.account.status" request and stores the
 * returned amount_status. That value sets the result text and decides what the finish button does.
 * A status of "true" marks the check as not passed, and the button then only closes this screen
 * and two others named on the application object. Any other loaded status lets the button call
 * deleteAccount. On success, deleteAccount clears the shared preferences except four kept values,
 * opens MainActivity and finishes all activities.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.YanglaobangApplication;
import com.velvinia.yanglaobang.home.MainActivity;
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

public class FinishCancelAccountActivity extends BaseActivity {
    private Context mContext;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    /**
     * Stays null until getData receives a response with code 1, so taps on the finish button
     * before then do nothing.
     */
    private String amount_status;
    @ViewInject(R.id.tvResult)
    private TextView mTvResult;
    @ViewInject(R.id.tvResultTip)
    private TextView mTvResultTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_cancel_account);
        // Injection must run before any injected view is used; mTvTitle on the next lines is null
        // until this call.
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText("注销条件");
        // Without network no status request is sent, so amount_status stays null and the finish
        // button stays inert.
        if (isNetworkAvaliable(this)) {
            getData();
        }
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key has an effect, finishing this screen; every key, back included,
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event({R.id.llBack, R.id.btnFinish})
    private void clickEvent(View view) {
        // Taps arriving too soon after the last one are dropped before any action runs.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.btnFinish://提交
                // The literal comes first so a null status does not throw. A null status also
                // fails the else-if below, so nothing happens.
                if ("true".equals(amount_status)) {
                    finish();
                    YanglaobangApplication.getInstance().finishActivity("AuthenticationActivity");
                    YanglaobangApplication.getInstance().finishActivity("ApplyCancelAccountActivity");

                } else if (amount_status != null) {
                    deleteAccount();
                }

                break;
        }
    }

    private void getData() {
        try {
            // Each request gets a fresh random string and timestamp (fields from BaseActivity),
            // and the same pair goes into both the body and the signature.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "check.account.status");
            // The signature is an MD5 over a key string, the method name, the random string and
            // the timestamp, in that order. A change to the method name must be made both here and
            // in the "method" parameter.
            String signatureInfo = CommonMethod.md5("YOUR_SIGN_KEY" + "check.account.status" + randomString + timestamp);
            params.addBodyParameter("sign", signatureInfo);
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success; any other code shows the server's msg as
                        // a toast.
                        if (code == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // If response_data is absent, the null object throws at this line and
                            // the catch below logs it, leaving amount_status unchanged. A missing
                            // amount_status key yields an empty string, which is treated as
                            // passed.
                            amount_status = jsonObject.optString("amount_status");
                            // "true" shows the not-passed text in red. Anything else, including an
                            // empty string, shows the passed text in the default colour.
                            if (amount_status.equals("true")) {
                                mTvResult.setText("未通过");
                                mTvResult.setTextColor(mContext.getColor(R.color.red));
                                mTvResultTip.setText("存在资产、欠款、未结清的资金和虚拟权益，本帐号及通过本帐号接入的第三方中没有未完成或存在争议的服务");
                            } else {
                                mTvResult.setText("已通过");
                                mTvResultTip.setText("没有资产、欠款、未结清的资金和虚拟权益，本帐号及通过本帐号接入的第三方中没有未完成或存在争议的服务");

                            }

                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network errors change nothing on screen and leave amount_status as it was.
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
     * 注销账户
     */
    private void deleteAccount() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "account.delete");
            String signatureInfo = CommonMethod.md5("YOUR_SIGN_KEY" + "account.delete" + randomString + timestamp);
            params.addBodyParameter("sign", signatureInfo);
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            showToast("账户已注销");
                            // These four values are read before the clear below wipes the
                            // preferences, then written back after it.
                            String city = CommonMethod.getData("city", null);
                            String lat = CommonMethod.getData("lat", null);
                            String lng = CommonMethod.getData("lng", null);
                            String protocol = CommonMethod.getData("protocol", null);
                            CommonMethod.getSharedPreferences(mContext).edit().clear().apply();

                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            finish();
                            CommonMethod.saveData("city", city);
                            CommonMethod.saveData("lat", lat);
                            CommonMethod.saveData("lng", lng);
                            CommonMethod.saveData("protocol", protocol);
                            // Called last, after MainActivity has been started and the kept values
                            // restored.
                            YanglaobangApplication.getInstance().finishAllActivity();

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
