/*
 * Confirms the user's identity with an SMS captcha before the account is cancelled. Opening the
 * screen at once asks the server to send a code to the phone number saved for the current account,
 * and the verify-code button can ask for another one. Each successful send starts the shared
 * TimeCount, which keeps that button disabled and counts down 60 seconds. Tapping next sends the
 * typed code to the server check, and a reply with code 1 opens FinishCancelAccountActivity.
 * onDestroy cancels the timer so that no tick touches the button after the screen is gone.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.StringUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 验证身份
 */

public class AuthenticationActivity extends BaseActivity {

    /**
     * Kept so the callback in authenticationSMS can build its Intent, because inside that
     * anonymous callback this is the callback, not the activity.
     */
    private Context mContext;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.etVerifyCode)
    private EditText mEtVerifyCode;
    @ViewInject(R.id.btnVerifyCode)
    private Button mBtnVerifyCode;

    /**
     * Filled in clickEvent just before authenticationSMS runs, which reads it as the captcha; it
     * must be set before that call.
     */
    private String verifyCode;
    /**
     * Created on the first successful send and reused by later sends; onDestroy cancels it and
     * sets it to null.
     */
    private TimeCount time = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText("验证身份");
        // The first code is requested on open without disabling the button first; the failure
        // paths in sendSMS still re-enable it.
        sendSMS();
    }

    private void backEvent() {
        finish();
    }


    /**
     * A back key finishes the activity; returning false for every key means the event is never
     * reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event({R.id.llBack, R.id.btnVerifyCode, R.id.btnNext})
    private void clickEvent(View view) {
        // 避免重复点击
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.btnNext://下一步
                verifyCode = mEtVerifyCode.getText().toString();
                if (StringUtil.isBlank(verifyCode)) {
                    showToast(getResources().getString(R.string.input_verifycode));
                    return;
                }
                // 判断网络是否可用
                if (isNetworkAvaliable(this)) {
                    authenticationSMS();
                }
                break;
            case R.id.btnVerifyCode: // 获取验证码
                // 判断网络是否可用
                if (isNetworkAvaliable(this)) {
                    // Disabled before the request so that taps cannot start a second send while it
                    // runs; every failure path in sendSMS re-enables it, and on success TimeCount
                    // takes over the button.
                    mBtnVerifyCode.setEnabled(false);
                    sendSMS();
                }
                break;
            case R.id.llBack:
                backEvent();
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops any pending onTick or onFinish from updating the button after the
        // activity is destroyed.
        if (null != time) {
            time.cancel();
            time = null;
        }
        super.onDestroy();
    }

    /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,时间间隔(每隔多少时间调用一次onTick方法)
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            mBtnVerifyCode.setEnabled(true);
            mBtnVerifyCode.setText(getString(R.string.again_obtain));
            mBtnVerifyCode.setBackgroundResource(R.drawable.corner_blue);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtnVerifyCode.setEnabled(false);
            // The division runs before the string join, so the seconds are truncated: 45999 ms
            // left gives 45999 / 1000 = 45, shown as "45S". onFinish then enables the button again
            // with the retry text and a blue background.
            mBtnVerifyCode.setText(+millisUntilFinished / 1000 + "S");
            mBtnVerifyCode.setBackgroundResource(R.drawable.corner_grey);
        }
    }


    /**
     * 获取验证码
     */
    public void sendSMS() {
        try {
            // A fresh random string and timestamp are made for each request, and the same values
            // go into both the body and the sign.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.get.captcha");
            params.addBodyParameter("mobile", CommonMethod.getData("phone", null));//当前账号保存的手机号
            params.addBodyParameter("type", "4");//4：注销
            // The sign is the MD5 of a fixed prefix, the method name, the random string and the
            // timestamp, in that order; mobile and type are not part of it.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "user.get.captcha" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Only code 1 counts as success; any other code enables the button again
                        // and shows the server's msg.
                        if (code == 1) {
                            // Without this check a reply that arrives after onDestroy would create
                            // and start a new timer that onDestroy can no longer cancel.
                            if (isDestroyed()) {
                                return;
                            }
                            if (time == null) {
                                time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
                            }
                            time.start();// 开始计时
                        } else {
                            mBtnVerifyCode.setEnabled(true);
                            showToast(jsonObject.optString("msg"));
                        }

                    } catch (Exception e) {
                        // If the reply cannot be parsed as JSON, the button is enabled again so
                        // the user can retry.
                        mBtnVerifyCode.setEnabled(true);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    mBtnVerifyCode.setEnabled(true);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            // Covers failures while the request is being built; the button is enabled again so
            // another try is possible.
            mBtnVerifyCode.setEnabled(true);
            e.printStackTrace();
        }
    }

    /****
     * 校验验证码
     */
    public void authenticationSMS() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "account.delete.check");
            params.addBodyParameter("captcha", verifyCode);//验证码
            // The captcha value is sent in the body but is not part of the sign; the sign covers
            // only the method name with the random string and timestamp.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "account.delete.check" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // On success the finish screen is started, but this activity does not call
                        // finish, so it stays below that screen.
                        if (code == 1) {
                            // 跳转到注销完成界面
                            Intent intent = new Intent(mContext, FinishCancelAccountActivity.class);
                            startActivity(intent);
                        } else {
                            // A rejected code only shows the server's msg; the user can edit the
                            // field and tap next again.
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        mBtnVerifyCode.setEnabled(true);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    mBtnVerifyCode.setEnabled(true);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            mBtnVerifyCode.setEnabled(true);
            e.printStackTrace();
        }
    }
}
