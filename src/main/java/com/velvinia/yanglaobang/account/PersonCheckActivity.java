/*
 * Collects a real-name check from the user. The user types a name and an ID number, then
 * photographs the front and back of an ID card through CameraActivity, which writes each photo to
 * the file that FileUtil.getSaveFile1 or getSaveFile2 returns. onActivityResult loads each photo
 * into its preview and sets isBefore or isBack. clickEvent refuses to submit until both text
 * fields are filled and both flags are set. personCheck then posts the text and uploads both image
 * files as a signed request, and closes the screen when the server returns code 1.
 */
package com.velvinia.yanglaobang.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.ui.ResizableImageView;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.FileUtil;
import com.velvinia.yanglaobang.util.StringUtil;
import com.gamerole.orcameralib.CameraActivity;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
* 个人实名验证
*/
public class PersonCheckActivity extends BaseActivity {

	@ViewInject(R.id.tvTitle) private TextView mTvTitle;
	@ViewInject(R.id.etName) private EditText mEtName;
	@ViewInject(R.id.etCard) private EditText mEtCard;
	@ViewInject(R.id.ivBefore) private ResizableImageView mIvBefore;
	@ViewInject(R.id.ivBehind) private ResizableImageView mIvBehind;

	/**前/后身份证上传*/
	public static final int CODE_BEFORE_REQUEST = 160;
	/**
	 * The two request codes tell the front and back camera results apart in onActivityResult, so
	 * they must differ from each other.
	 */
	public static final int CODE_BEHIND_REQUEST = 161;
	
	private String name;
	private String idcard;
	/**
	 * Becomes true only after a camera result for that side has been loaded. Nothing in this class
	 * sets it back to false, so a later cancelled shot keeps the earlier true.
	 */
	private boolean isBefore = false;
	private boolean isBack = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_check);
		x.view().inject(this);
		mTvTitle.setText(getResources().getString(R.string.name_certification));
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

	@Event({R.id.ivBefore,R.id.ivBehind,R.id.btnCheck,R.id.llBack})
	private void clickEvent(View view){
		if(CheckDoubleClickUtil.isDoubleClick()){
			return;
		}
		switch (view.getId()) {
		case R.id.ivBefore:// 拍摄前身份证
			Intent intent = new Intent(this,CameraActivity.class);
			// The camera writes the front photo to this path, and onActivityResult and personCheck
			// read the same file back, so all three must use getSaveFile1 for the front side.
			intent.putExtra("outputFilePath", FileUtil.getSaveFile1(getApplication()).getAbsolutePath());
			intent.putExtra("contentType", "IDCardFront");
			startActivityForResult(intent, CODE_BEFORE_REQUEST);
			break;
		case R.id.ivBehind:// 拍摄后身份证
			Intent intent1 = new Intent(this,CameraActivity.class);
			// The back side follows the same contract with getSaveFile2.
			intent1.putExtra("outputFilePath", FileUtil.getSaveFile2(getApplication()).getAbsolutePath());
			intent1.putExtra("contentType", "IDCardBack");
			startActivityForResult(intent1, CODE_BEHIND_REQUEST);
			break;
		case R.id.btnCheck:// 提交验证
			name = mEtName.getText().toString();
			idcard = mEtCard.getText().toString();
			// Checks run in order and only the first failure is toasted; photos are checked only
			// after both text fields are filled.
			if(StringUtil.isBlank(name)){
				showToast(getResources().getString(R.string.input_name));
			}else if(StringUtil.isBlank(idcard)){
				showToast(getResources().getString(R.string.input_id_card));
			}else if(!isBefore){
				showToast(getResources().getString(R.string.upload_before_idcard));
			}else if(!isBack){
				showToast(getResources().getString(R.string.upload_back_idcard));
			}else{
				if(isNetworkAvaliable(this)){
					personCheck();
				}
			}
			break;
		case R.id.llBack:
			backEvent();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			Bitmap photo;
			// A cancelled or failed camera result changes nothing, so the preview and flag keep
			// their previous state.
			if(resultCode == RESULT_OK){
				switch(requestCode)
				{
				case CODE_BEFORE_REQUEST:
					// A non-null data intent is required, even though the image is read from the
					// saved file and not from data.
					if(data != null){
						// The bitmap is decoded from the saved file and shown in the preview. The
						// flag is set only after this succeeds, because a read failure jumps
						// straight to the catch.
						photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(),Uri.fromFile(FileUtil.getSaveFile1(getApplicationContext())));	
						mIvBefore.setImageBitmap(photo);
						isBefore = true;
					}
					break;
				case CODE_BEHIND_REQUEST:
					if(data != null){
						photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(),Uri.fromFile(FileUtil.getSaveFile2(getApplicationContext())));
						mIvBehind.setImageBitmap(photo);
						isBack = true;
					}
					break;
				}
			}
		} catch (Exception e) {
			// Read failures are only printed, and the flag for that side stays unchanged.
			e.printStackTrace();
		}
	}



	private void personCheck(){
		try {
			randomString = CommonMethod.getRandomString();
			timestamp = CommonMethod.getTimestamp();
			RequestParams params = CommonMethod.getParams(Const.BASEURL);
			params.addBodyParameter("random_str", randomString);
			params.addBodyParameter("timestamp", timestamp);
			params.addBodyParameter("method", "user.person.auth");
			params.addBodyParameter("name", name);
			params.addBodyParameter("id_card", idcard);
			// File objects are added as body parameters, so the two saved photos travel with the
			// request alongside the text fields.
			params.addBodyParameter("front_image", FileUtil.getSaveFile1(getApplicationContext()));
			params.addBodyParameter("back_image", FileUtil.getSaveFile2(getApplicationContext()));
			// The sign uses the same scheme as the other requests: an MD5 of a fixed prefix, this
			// method name, the random string and the timestamp.
			params.addBodyParameter("sign", CommonMethod.md5("APP_SECRET" + "user.person.auth"  + randomString + timestamp));
			x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					try{
						JSONObject object = new JSONObject(result);
						// Code 1 shows the under-review toast and closes the screen; any other
						// code shows the server's msg.
						if(object.optInt("code")==1){
							showToast("信息已提交，正在审核中");
							finish();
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
