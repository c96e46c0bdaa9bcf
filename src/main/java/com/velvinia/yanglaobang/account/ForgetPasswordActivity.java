/*
 * Resets a forgotten password through two signed requests. The verify-code button reads the phone,
 * disables itself and calls sendSMS, which asks for a captcha of type "2". On success, a TimeCount
 * runs a 60-second countdown that keeps the button disabled and re-enables it at the end.
 * Rejections and errors inside the response handling re-enable the button at once. The reset
 * button validates its inputs in a fixed order and shows only the first problem, then
 * passwordReset posts all four values and closes the screen on success. The timer is cancelled in
 * onDestroy.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class ForgetPasswordActivity extends BaseActivity {
    private Context context;
    @ViewInject(R.id.llBack)
    private ImageView mLlBack;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(R.id.etVerifyCode)
    private EditText mEtVerifyCode;
    @ViewInject(R.id.btnVerifyCode)
    private Button mBtnVerifyCode;
    @ViewInject(R.id.etPassword)
    private EditText mEtPassword;
    @ViewInject(R.id.etConfirmPassword)
    private EditText mEtConfirmPassword;
    @ViewInject(R.id.rlHead)
    private RelativeLayout mRlHead;
    /**
     * These four fields are filled by the click handler and read by sendSMS and passwordReset when
     * they build the request, so they must be set before either is called.
     */
    private String phone;
    private String verifyCode;
    /**
     * Created lazily on the first successful captcha request and reused afterwards; reset to null
     * in onDestroy.
     */
    private TimeCount time = null;
    private String password, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        x.view().inject(this);
        context = this;
        // The header is restyled here with a white background, black title and grey back icon.
        mRlHead.setBackgroundResource(R.color.white);
        mTvTitle.setText(getResources().getString(R.string.forget_password1));
        mTvTitle.setTextColor(getResources().getColor(R.color.black));
        mLlBack.setImageResource(R.drawable.head_grey_back);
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

    @Event({R.id.llBack, R.id.btnVerifyCode, R.id.btnReset})
    private void clickEvent(View view) {
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.btnVerifyCode://获取验证码
                // The reset button re-reads the phone field, so a number edited after requesting
                // the code is the one sent with the reset.
                phone = mEtPhone.getText().toString();
                if (StringUtil.isBlank(phone)) {
                    showToast(getResources().getString(R.string.input_phone));
                    return;
                }

                if (isNetworkAvaliable(this)) {
                    // The button is disabled before the request to block repeat sends. The error
                    // and rejection paths in sendSMS re-enable it; on success the timer takes
                    // over.
                    mBtnVerifyCode.setEnabled(false);
                    sendSMS();
                }

                break;
            case R.id.btnReset://重置密码

                phone = mEtPhone.getText().toString();
                verifyCode = mEtVerifyCode.getText().toString();
                password = mEtPassword.getText().toString();
                confirmPassword = mEtConfirmPassword.getText().toString();
                // The else-if chain stops at the first failing check. For example, "abc12" (5
                // characters) shows the length toast even when the confirmation differs.
                if (StringUtil.isBlank(phone)) {
                    showToast(getResources().getString(R.string.input_phone));
                } else if (StringUtil.isBlank(verifyCode)) {
                    showToast(getResources().getString(R.string.input_verifycode));
                } else if (StringUtil.isBlank(password)) {
                    showToast(getResources().getString(R.string.input_new_password));
                } else if (password.length() < 6) {
                    showToast(getResources().getString(R.string.password_length));
                } else if (StringUtil.isBlank(confirmPassword)) {
                    showToast(getResources().getString(R.string.again_new_password));
                } else if (!confirmPassword.equals(password)) {
                    showToast(getResources().getString(R.string.password_disaccord));
                } else {
                    if (isNetworkAvaliable(this)) {
                        passwordReset();
                    }

                }
                break;

        }
    }

    /**
     * An inner class, so it drives mBtnVerifyCode of this activity directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕
            mBtnVerifyCode.setEnabled(true);
            mBtnVerifyCode.setText(getString(R.string.again_obtain));
            mBtnVerifyCode.setBackgroundResource(R.drawable.corner_blue);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mBtnVerifyCode.setEnabled(false);
            // Integer division floors the seconds: 60000 ms left shows "60S", and 59400 ms shows
            // "59S".
            mBtnVerifyCode.setText((millisUntilFinished / 1000) + "S");
            mBtnVerifyCode.setBackgroundResource(R.drawable.corner_grey);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks or onFinish from touching the views after the
        // activity is gone.
        if (null != time) {
            time.cancel();
            time = null;
        }
        super.onDestroy();
    }

    public void sendSMS() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.get.captcha");
            params.addBodyParameter("mobile", phone);
            params.addBodyParameter("type", "2");//2重置密码
            // Signed the same way as the other requests, over the key string, method name, random
            // string and timestamp only.
            String signatureInfo = CommonMethod.md5("YOUR_SIGN_KEY" + "user.get.captcha" + randomString + timestamp);
            params.addBodyParameter("sign", signatureInfo);
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if (code == 1) {
                            // The response can arrive after the user has left; in that case the
                            // countdown is not started.
                            if (isDestroyed()) {
                                return;
                            }
                            // The timer is reused. Calling start on it again counts down from the
                            // full 60 seconds.
                            if (null == time) {
                                time = new TimeCount(60000, 1000);
                            }
                            time.start();

                        } else {
                            // A server rejection re-enables the button so the user can retry at
                            // once.
                            mBtnVerifyCode.setEnabled(true);
                            showToast(msg);
                        }
                    } catch (Exception e) {
                        mBtnVerifyCode.setEnabled(true);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failure re-enables the button without a toast; a cancelled request
                    // leaves the button disabled.
                    mBtnVerifyCode.setEnabled(true);
                }

                @Override
                public void onCancelled(CancelledException cex) {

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

    /**
     * 重置密码
     */
    private void passwordReset() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.forget.password");
            params.addBodyParameter("mobile", phone);
            params.addBodyParameter("captcha", verifyCode);
            params.addBodyParameter("password", password);
            // Both password fields are sent even though they were already compared on the device.
            params.addBodyParameter("confirm_password", confirmPassword);
            String signatureInfo = CommonMethod.md5("YOUR_SIGN_KEY" + "user.forget.password" + randomString + timestamp);
            params.addBodyParameter("sign", signatureInfo);
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            showToast("密码重置成功");
                            // On success the screen just finishes, returning to whatever screen
                            // opened it.
                            backEvent();
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Unlike sendSMS, a failed reset shows a network error toast.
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
