/*
 * Registers a new account by phone number, SMS code and password. Tapping the code button disables
 * it, and sendSMS posts a signed captcha request. On code 1, a TimeCount of 60 seconds counts down
 * on the button and re-enables it at the end, while every failure path re-enables it at once.
 * Tapping register validates the three fields, and register posts them and closes the screen when
 * the server answers code 1. onDestroy cancels a running countdown.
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends BaseActivity {
	
	@ViewInject(R.id.rlHead) private RelativeLayout mRlHead;
	@ViewInject(R.id.llBack) private ImageView mLlBack;
	@ViewInject(R.id.tvTitle) private TextView mTvTitle;
	@ViewInject(R.id.btnVerifyCode) private Button mBtnVerifyCode;
	@ViewInject(R.id.etPhone) private EditText mEtPhone;
	@ViewInject(R.id.etVerifyCode) private EditText mEtVerifyCode;
	@ViewInject(R.id.etPassword) private EditText mEtPassword;
	
	/**
	 * Created on the first successful code request and reused for later ones; cancelled and
	 * cleared in onDestroy.
	 */
	private TimeCount time = null; // 倒计时
	private Context context;
	private String phone;
	private String verifyCode;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		x.view().inject(this);
		context = this;
		// On this screen the shared header gets a white background, a black title and a grey back
		// arrow.
		mRlHead.setBackgroundResource(R.color.white);
		mTvTitle.setText(getResources().getString(R.string.register));
		mTvTitle.setTextColor(getResources().getColor(R.color.black));
		mLlBack.setImageResource(R.drawable.head_grey_back);
	}
	
	private void backEvent(){
		finish();
	}
	
	/**点击系统返回键，退出当前Activity*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backEvent();
		}
		return false;
	}
	
	@Event({R.id.llBack,R.id.btnVerifyCode,R.id.btnRegister})
	private void clickEvent(View view){
		if(CheckDoubleClickUtil.isDoubleClick()){
			return;
		}
		switch (view.getId()) {
		case R.id.llBack:
			backEvent();
			break;
		case R.id.btnVerifyCode:
			phone = mEtPhone.getText().toString();
			if(StringUtil.isBlank(phone)){
				showToast(getResources().getString(R.string.input_phone));
			}else{
				if(isNetworkAvaliable(this)){
					// Disabled before the request so it cannot be tapped again while the request
					// is pending; sendSMS turns it back on in each failure branch.
					mBtnVerifyCode.setEnabled(false);
					sendSMS();
				}
			}
			break;
		case R.id.btnRegister:
			phone = mEtPhone.getText().toString();
			verifyCode = mEtVerifyCode.getText().toString();
			password = mEtPassword.getText().toString();
			// Checks run in order and only the first failure is toasted. For example, a password
			// "12345" has 5 characters and shows password_length.
			if(StringUtil.isBlank(phone)){
				showToast(getResources().getString(R.string.input_phone));
			}else if(StringUtil.isBlank(verifyCode)){
				showToast(getResources().getString(R.string.input_verifycode));
			}else if(StringUtil.isBlank(password)){
				showToast(getResources().getString(R.string.input_password));
			}else if(password.length()<6){
				showToast(getResources().getString(R.string.password_length));
			}else{
				if(isNetworkAvaliable(this)){
					register();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// 销毁计时器
		if (time != null) {
			time.cancel();
			time = null;
		}
		super.onDestroy();
	}
	
	/**验证码获取倒计时*/
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At the end the button is enabled again, relabelled with again_obtain and given the
			// blue background.
			mBtnVerifyCode.setEnabled(true);
	    	mBtnVerifyCode.setText(getString(R.string.again_obtain));
			mBtnVerifyCode.setBackgroundResource(R.drawable.corner_blue);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mBtnVerifyCode.setEnabled(false);
			// Shows whole seconds left, truncated by integer division; for example, 45300 ms
			// remaining shows "45S".
			mBtnVerifyCode.setText(millisUntilFinished / 1000 + "S");
			mBtnVerifyCode.setBackgroundResource(R.drawable.corner_grey);
		}
	}
	
	/**获取验证码*/
	public void sendSMS(){
		try {
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);
			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "user.get.captcha");
			params.addBodyParameter("mobile", phone);
			params.addBodyParameter("type", "1");
			// The sign is an MD5 of a fixed prefix, this method name, the random string and the
			// timestamp, so those two fields must be set before this line.
			params.addBodyParameter("sign", CommonMethod.md5("APP_SECRET" + "user.get.captcha" + randomString + timestamp));
			x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						if(object.optInt("code")==1){
							// The reply can arrive after the user has left; isDestroyed stops a
							// countdown from being started for a destroyed activity.
							if (isDestroyed())
								return;
							if (time == null)
								time = new TimeCount(60000, 1000);
							time.start();
						}else{
							// For a non-1 code the button is re-enabled at once and the server's
							// msg is shown.
							mBtnVerifyCode.setEnabled(true);
							showToast(object.optString("msg"));
						}
					} catch (Exception e) {
						mBtnVerifyCode.setEnabled(true);
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(Throwable arg0, boolean arg1) {
					// Transport failure re-enables the button so the user can try again.
					mBtnVerifyCode.setEnabled(true);
				}
				
				@Override
				public void onCancelled(CancelledException arg0) {
					
				}
				
				@Override
				public void onFinished() {
					
				}
			});
		} catch (Exception e) {
			// If building or sending the request throws, the button is re-enabled too, so it is
			// never left disabled without a countdown.
			mBtnVerifyCode.setEnabled(true);
			e.printStackTrace();
		}
	}
	
	private void register(){
		try {
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);
			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "user.reg");
			params.addBodyParameter("mobile", phone);
			params.addBodyParameter("password", password);
			params.addBodyParameter("captcha", verifyCode);
			params.addBodyParameter("sign", CommonMethod.md5("APP_SECRET" + "user.reg" + randomString + timestamp));
			x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// Code 1 shows a success toast and closes the screen through backEvent;
						// any other code shows the server's msg.
						if(object.optInt("code")==1){
							showToast("注册成功");
							backEvent();
						}else{
							showToast(object.optString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(Throwable arg0, boolean arg1) {
					
				}
				
				@Override
				public void onCancelled(CancelledException arg0) {
					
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
