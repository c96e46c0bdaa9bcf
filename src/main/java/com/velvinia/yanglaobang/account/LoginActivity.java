/*
 * Shows the phone and password login form and, on submit, checks both fields and the network
 * before posting a signed "user.login" request. A successful reply stores the user id, token,
 * login time, phone, role and auth status through CommonMethod.saveData, and MineActivity later
 * reads them. The "activity" extra names the screen that opened login. backEvent reads it both
 * after a successful login and on the back key, to decide whether MainActivity must be opened
 * before this screen finishes.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.home.MainActivity;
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

public class LoginActivity extends BaseActivity {
    private Context context;
    /**
     * Starts empty so that backEvent falls through to a plain finish when the launching Intent
     * carries no extras.
     */
    private String activity = "";
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(R.id.etPassword)
    private EditText mEtPassword;
    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        x.view().inject(this);
        context = this;
        // getStringExtra can still return null when extras exist without this key; backEvent copes
        // because it calls equals on the literals.
        if (getIntent() != null && getIntent().getExtras() != null)
            activity = getIntent().getStringExtra("activity");
    }

    // Return to the main page when coming from phone rebinding or password reset
    private void backEvent() {
        // Callers arriving from phone rebinding or password reset get MainActivity started before
        // finishing, so they do not land back on those screens. Any other value, including null,
        // just finishes.
        if ("BindNewPhoneActivity".equals(activity) || "PasswordResetActivity".equals(activity)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else
            finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and a successful login both leave through backEvent, so the two exits
        // behave the same way.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            backEvent();
        return false;
    }

    @Event({R.id.tvNoRegister, R.id.tvForgetPassword, R.id.btnLogin})
    private void clickEvent(View view) {
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tvNoRegister:
                Intent intentRegister = new Intent(context, RegisterActivity.class);
                startActivity(intentRegister);
                break;
            case R.id.tvForgetPassword:
                Intent intentForget = new Intent(context, ForgetPasswordActivity.class);
                startActivity(intentForget);
                break;
            case R.id.btnLogin:
                phone = mEtPhone.getText().toString();
                password = mEtPassword.getText().toString();
                // Checks run in order, so only the first problem is reported. A blank phone shows
                // the account prompt even when the password is also blank, and login() runs only
                // once both fields are filled and the network check passes.
                if (StringUtil.isBlank(phone))
                    showToast(getResources().getString(R.string.input_account));
                else if (StringUtil.isBlank(password))
                    showToast(getResources().getString(R.string.input_password));
                else if (isNetworkAvaliable(this))
                    login();
                break;
 
        }

    }

    private void login() {
        try {
            // The random string and timestamp go into the inherited fields, are sent as body
            // parameters, and also feed the MD5 sign. The sign is the fixed prefix, the method
            // name, the random string and the timestamp concatenated, so all four must match what
            // is sent.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams requestParams = CommonMethod.getParams(Const.BASEURL);
            requestParams.addBodyParameter("random_str", randomString);
            requestParams.addBodyParameter("timestamp", timestamp);
            requestParams.addBodyParameter("method", "user.login");
            requestParams.addBodyParameter("mobile", phone);
            requestParams.addBodyParameter("password", password);
            requestParams.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.login" + randomString + timestamp));
            x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 1 marks success; any other code shows the server's "msg" text
                        // as a toast.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // The uid is saved even when the token is blank. The other fields, the
                            // toast and the exit happen only with a non-blank token, so a blank
                            // token leaves the user on this screen.
                            CommonMethod.saveData("id", jsonObject.optString("uid"));
                            if (!StringUtil.isBlank(jsonObject.optString("token"))) {
                                // This millisecond timestamp is what MineActivity formats as the
                                // login time.
                                CommonMethod.saveData("time", System.currentTimeMillis());
                                CommonMethod.saveData("token", jsonObject.optString("token"));
                                CommonMethod.saveData("phone", phone);
                                CommonMethod.saveData("role", jsonObject.optString("type"));
                                CommonMethod.saveData("status", jsonObject.optString("auth_status"));
                                showToast("登录成功");
                                backEvent();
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
