/*
 * Changes the account's phone number. The user types a new number, asks for a captcha for it with
 * the verify-code button, and then sends the number and the code together. A successful send
 * starts TimeCount, which holds the button disabled with a countdown for 60 seconds; onDestroy
 * cancels it. When the server accepts the change with code 1, the app's shared preferences are
 * cleared, LoginActivity is started, and the application's activities are closed. Nothing is
 * requested when the screen opens, so the phone field must be filled in first.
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
import com.velvinia.yanglaobang.YanglaobangApplication;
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
 * 绑定新手机界面
 */

public class BindNewPhoneActivity extends BaseActivity {

    /**
     * Kept so the callback in bindNewPhone can reach the preferences and build the login Intent,
     * because this inside that callback is not the activity.
     */
    private Context context;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(R.id.etVerifyCode)
    private EditText mEtVerifyCode;
    @ViewInject(R.id.btnVerifyCode)
    private Button mBtnVerifyCode;
    /**
     * Set from the input on both buttons; sendSMS and bindNewPhone use whatever the field held at
     * the last tap.
     */
    private String phone;
    private String verifyCode;
    /**
     * Created on the first successful send and reused after that; onDestroy cancels it and sets it
     * to null.
     */
    private TimeCount time = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_new_phone);
        x.view().inject(this);
        context = this;
        mTvTitle.setText(getResources().getString(R.string.change_phone));

    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        // A back key finishes the activity, and false is returned for every key, so the event is
        // never reported as handled.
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
                phone = mEtPhone.getText().toString();
                verifyCode = mEtVerifyCode.getText().toString();

                // The phone is checked before the code, so only one toast appears, and the first
                // empty field decides which.
                if (StringUtil.isBlank(phone)) {
                    showToast(getResources().getString(R.string.input_new_phone));
                    return;
                }
                if (StringUtil.isBlank(verifyCode)) {
                    showToast(getResources().getString(R.string.input_verifycode));
                    return;
                }
                // 判断网络是否可用
                if (isNetworkAvaliable(this)) {

                    bindNewPhone();
                }
                break;

            case R.id.btnVerifyCode: // 获取验证码
                // Read again because the user may have edited the number since an earlier tap;
                // sendSMS sends this field as the mobile.
                phone = mEtPhone.getText().toString();
                if (StringUtil.isBlank(phone)) {
                    showToast(getResources().getString(R.string.input_new_phone));
                    return;
                }
                // 判断网络是否可用
                if (isNetworkAvaliable(this)) {
                    // Disabled before the request so that repeated taps cannot send twice; each
                    // failure path in sendSMS re-enables it, and on success TimeCount keeps it
                    // disabled.
                    mBtnVerifyCode.setEnabled(false);
                    sendSMS();
                }
                break;

            case R.id.llBack:
                backEvent();
                break;
        }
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
            // Integer division runs before the string join: 59999 ms left gives 59, so the button
            // shows "59S" until the next tick.
            mBtnVerifyCode.setText(+millisUntilFinished / 1000 + "S");
            mBtnVerifyCode.setBackgroundResource(R.drawable.corner_grey);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they cannot change the button after the activity is destroyed.
        if (null != time) {
            time.cancel();
            time = null;
        }
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    public void sendSMS() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.get.captcha");
            params.addBodyParameter("mobile", phone);//用户输入的手机号
            params.addBodyParameter("type", "3");//3：修改手机号
            // The sign covers only the fixed prefix, the method name, the random string and the
            // timestamp; the mobile and type are outside it.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "user.get.captcha" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // Stops a late reply from starting a timer after onDestroy has already
                            // cancelled and cleared the old one.
                            if (isDestroyed()) {
                                return;
                            }
                            if (time == null) {
                                time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
                            }
                            time.start();// 开始计时
                        } else {
                            // Any code other than 1 enables the button again and shows the
                            // server's msg so the user can fix the number and retry.
                            mBtnVerifyCode.setEnabled(true);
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


    /**
     * 绑定新手机号
     */
    private void bindNewPhone() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "center.user.reset.mobile");
            // new_mobile and captcha come from the fields read on the last next tap; nothing here
            // checks that this is the number the code was sent to.
            params.addBodyParameter("new_mobile", phone);
            params.addBodyParameter("captcha", verifyCode);
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_KEY" + "center.user.reset.mobile" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {
                            // The success steps run in this order: the saved preferences are
                            // cleared with apply, which writes to disk in the background, then
                            // login is started, this screen is finished, and every activity the
                            // application tracks is closed.
                            showToast("手机号修改成功");
                            //1.清除数据
                            CommonMethod.getSharedPreferences(context).edit().clear().apply();
                            //2.跳转到登录界面
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("activity", "BindNewPhoneActivity");
                            startActivity(intent);
                            finish();
                            // 关闭所有Activity
                            YanglaobangApplication.getInstance().finishAllActivity();
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed is only logged; no toast is shown and the
                        // screen stays as it is.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // On a transport error only a generic network toast is shown; bindNewPhone
                    // disables nothing, so there is no button state to restore.
                    showToast(getString(R.string.network_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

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
