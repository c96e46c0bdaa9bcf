/*
 * Lets a signed-in user change their password. clickEvent reads the three fields, checks them in a
 * fixed order and, when a network is available, calls passwordReset, which posts them as a signed
 * request through xUtils. When the server answers code 1, the stored preferences are wiped,
 * LoginActivity is opened and the activities are closed, so the user signs in again. Any other
 * code shows the server's msg text.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
* 重置密码
*/
public class PasswordResetActivity extends BaseActivity {
	
	@ViewInject(R.id.tvTitle) private TextView mTvTitle;
	@ViewInject(R.id.etOldPassword) private EditText mEtOldPassword;
	@ViewInject(R.id.etNewPassword) private EditText mEtNewPassword;
	@ViewInject(R.id.etConfirmPassword) private EditText mEtConfirmPassword;
	
	/**
	 * Set in onCreate and used inside the HTTP callback, where this would mean the anonymous
	 * callback and not the activity.
	 */
	private Context context;
	/**
	 * Filled from the inputs on each reset click and read later by passwordReset, so the click
	 * must run before the request is built.
	 */
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_reset);
		// Injection must come after setContentView because the annotated views are looked up in
		// that layout; mTvTitle is null until then.
		x.view().inject(this);
		context = this;
		mTvTitle.setText(getResources().getString(R.string.modify_password));
	}
	
	private void backEvent(){
        finish();
	}
	
	/**点击系统返回键，退出当前Activity*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back key press finishes the activity, and returning false still reports the event as
		// unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backEvent();
		}
		return false;
	}
	
	@Event({R.id.llBack,R.id.btnReset})
	private void clickEvent(View view){
		// Clicks that CheckDoubleClickUtil flags as repeats are dropped, so a fast double tap
		// cannot send two requests.
		if(CheckDoubleClickUtil.isDoubleClick()){
			return;
		}
		switch (view.getId()) {
		case R.id.llBack:
			backEvent();
			break;
		case R.id.btnReset:
			oldPassword = mEtOldPassword.getText().toString();
			newPassword = mEtNewPassword.getText().toString();
			confirmPassword = mEtConfirmPassword.getText().toString();
			// Rules are checked in order and only the first failure is shown. For example, a new
			// password "abc12" has length 5 and stops at the length check before the confirm field
			// is looked at.
			if(StringUtil.isBlank(oldPassword)){
				showToast(getResources().getString(R.string.input_old_password));
			}else if(StringUtil.isBlank(newPassword)){
				showToast(getResources().getString(R.string.input_new_password));
			}else if(newPassword.length()<6){
				showToast(getResources().getString(R.string.password_length));
			}else if(StringUtil.isBlank(confirmPassword)){
				showToast(getResources().getString(R.string.again_new_password));
			}else if(!confirmPassword.equals(newPassword)){
				showToast(getResources().getString(R.string.password_disaccord));
			}else{
				// The request is sent only when isNetworkAvaliable returns true; otherwise the
				// click ends here.
				if(isNetworkAvaliable(this)){
					passwordReset();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void passwordReset(){
		try {
			// A fresh random string and timestamp go into both the body and the sign, which is an
			// MD5 of a fixed prefix, the method name, the random string and the timestamp in that
			// order.
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);
			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "center.user.reset.password");
			params.addBodyParameter("old_password", oldPassword);
			params.addBodyParameter("password", newPassword);
			params.addBodyParameter("confirm_password", confirmPassword);
			params.addBodyParameter("sign", CommonMethod.md5("APP_SECRET" + "center.user.reset.password" + randomString + timestamp));
			x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
				
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// Only code 1 counts as success; a missing code reads as 0 through optInt
						// and falls to the branch that shows msg.
						if(object.optInt("code")==1){
							showToast("密码重置成功");
							// Saved preferences are cleared before the login screen opens, so no
							// stored login state outlives the password change.
							CommonMethod.getSharedPreferences(context).edit().clear().apply();
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("activity", "PasswordResetActivity");
							startActivity(intent);
							finish();
							// finishAllActivity is called last, after the login screen has already
							// been started.
							YanglaobangApplication.getInstance().finishAllActivity();
						}else{
							showToast(object.optString("msg"));
						}
					} catch (Exception e) {
						// A reply that is not valid JSON is only printed; the user sees no toast.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(Throwable arg0, boolean arg1) {
					// Transport failures show the generic network error string; cancellation and
					// completion do nothing.
					showToast(getString(R.string.network_error));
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
