/*
 * Lets a signed-in user view and edit account details: it shows the avatar and nickname passed in
 * the starting Intent, a masked phone number and the app version, and sends each settings row to
 * another screen or dialog. Changing the avatar is a chain: a camera and storage permission check,
 * a picture-source popup, a camera or gallery Intent, a 1:1 crop into a fixed file, then a signed
 * POST of that file. A nickname change goes through an input dialog and a similar signed POST. A
 * successful upload sets isUpdate, which backEvent turns into RESULT_OK for the caller. Logout
 * clears stored preferences but keeps the location and protocol values.
 */
package com.velvinia.yanglaobang.account;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.YanglaobangApplication;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.home.PopupWindowSelectPicture;
import com.velvinia.yanglaobang.ui.RoundImageView;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.PhotoUtils;
import com.velvinia.yanglaobang.util.StringUtil;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AccountSettingActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.ivHeader)
    private RoundImageView mIvHeader;
    @ViewInject(R.id.tvNickname)
    private TextView mTvNickname;
    @ViewInject(R.id.tvOlderPhone)
    private TextView mTvOlderPhone;
    @ViewInject(R.id.tvVersion)
    private TextView mTvVersion;
    /**
     * Same object as this; kept so the anonymous listeners and network callbacks can reach the
     * Activity.
     */
    private AccountSettingActivity mContext;
    /**
     * Avatar URL from the launching Intent's "headUrl" extra; it is loaded with Glide only when
     * not blank.
     */
    private String headUrl; //头像
    private String nickName; //昵称
    /**
     * Last nickname accepted by the dialog's OK button; upNickName sends it and, on success, shows
     * it in mTvNickname, so it must be set before upNickName runs.
     */
    private String input; //用户输入内容
    /**
     * Kept as fields so the button listeners can dismiss them; each one is set to null once
     * dismissed.
     */
    private AlertDialog loginOutAlert, alert;
    /**
     * Request code for the combined camera and storage permission request made from the avatar
     * row.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;
    /**
     * Crop output size in pixels, passed together with a 1:1 aspect ratio, so the avatar comes out
     * square.
     */
    private static final int OUTPUT_X = 480;
    private static final int OUTPUT_Y = 480;
    private Uri imageUri, cropImageUri;
    /**
     * Fixed files on external storage: the camera writes the full photo to fileUri and every crop
     * writes to fileCropUri, which upHeader uploads and reads back; each new photo overwrites the
     * previous one.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    public PopupWindowSelectPicture popupWindowSelectPicture;
    /**
     * Becomes true after a successful avatar or nickname upload; backEvent reports RESULT_OK only
     * in that case.
     */
    private boolean isUpdate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.setting));

        // Both extras are optional; without them the avatar and nickname views keep their layout
        // defaults.
        if (getIntent() != null && getIntent().getExtras() != null) {
            headUrl = getIntent().getStringExtra("headUrl");
            nickName = getIntent().getStringExtra("nickName");
        }

        //设置头像
        if (!StringUtil.isBlank(headUrl)) {
            Glide.with(mContext)
                    .load(headUrl)
                    .into(mIvHeader);
        }

        //设置昵称
        if (!StringUtil.isBlank(nickName)) {
            mTvNickname.setText(nickName);
        }

        //设置手机号,隐藏第4至7位
        String phone = CommonMethod.getData("phone", null);

        // Shows the first three characters, four asterisks, then everything from index 7 on, e.g.
        // "13812345678" becomes "138****5678"; the stored phone must be non-null and at least 7
        // characters long for these substring calls.
        mTvOlderPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
        //设置版本名
        mTvVersion.setText(CommonMethod.getVersionName(this));
    }

    //返回操作处理
    private void backEvent() {
        // Tells the calling screen whether it needs to refresh the profile before this one closes.
        if (isUpdate) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the back row, so the result code is set
        // either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event(value = {R.id.llBack, R.id.rlHeader, R.id.rlNickname, R.id.rlResetPassword,
            R.id.rlChangePhone, R.id.rlMore, R.id.rlHelp, R.id.rlVersion, R.id.rlLoginOut})
    private void clickEvent(View v) {
        // Returns early when this click follows the previous one too closely, so a fast double tap
        // does not open two screens or dialogs.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.rlHeader:
                // The popup opens only when both camera and external-storage write permissions are
                // already granted; otherwise the two are requested together and no popup is shown
                // on this click.
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    showImagePickDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CAMERA);
                }
                break;
            case R.id.rlNickname:
                showInputNicknameDialog();
                break;
            case R.id.rlResetPassword:
                intent = new Intent(this, PasswordResetActivity.class);
                startActivity(intent);
                break;
            case R.id.rlChangePhone:
                intent = new Intent(this, BindNewPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.rlMore:
                intent = new Intent(this, CancelAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.rlHelp:
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.rlVersion:
                //检测app版本更新
                updateVersion();
                break;
            case R.id.rlLoginOut:
                //退出登录
                loginOut();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every step sits inside one try block, so a failure such as missing result data is
        // printed and that result is dropped.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled camera, gallery or crop results are ignored, and the popup stays open.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // The camera wrote to the imageUri set in takePhoto; that image is cropped
                    // into fileCropUri and the crop result comes back with CODE_RESULT_REQUEST.
                    case CODE_CAMERA_REQUEST:
                        cropImageUri = Uri.fromFile(fileCropUri);//裁剪图片uri
                        PhotoUtils.cropImageUri(AccountSettingActivity.this, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);//对图片进行裁剪处理
                        break;
                    case CODE_GALLERY_REQUEST:
                        if (CommonMethod.isSdCardMounted()) {
                            cropImageUri = Uri.fromFile(fileCropUri);//裁剪图片uri
                            // The gallery returns a content Uri; PhotoUtils.getPath turns it into
                            // a file path so it can be handed to the crop step.
                            Uri newUri = Uri.parse(PhotoUtils.getPath(AccountSettingActivity.this, data.getData()));//相册中真实图片路径
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                newUri = FileProvider.getUriForFile(this, "com.velvinia.yanglaobang.fileprovider", new File(newUri.getPath()));
                            }
                            PhotoUtils.cropImageUri(AccountSettingActivity.this, newUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);//对获取到的图片进行裁剪处理
                        } else {
                            showToast("设备没有SD卡");
                        }
                        break;
                    // The crop has finished writing fileCropUri; the upload starts only when the
                    // network is available, and otherwise nothing happens and the popup stays.
                    case CODE_RESULT_REQUEST:
                        if (CommonMethod.isNetworkAvaliable(this)) {
                            dismissPopupWindow();
                            upHeader();//上传头像
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示选择图片对话框
     */
    private void showImagePickDialog() {
        // Clicks on the popup's items go to itemsOnClick, which starts the camera or the gallery,
        // or dismisses the popup.
        popupWindowSelectPicture = new PopupWindowSelectPicture(this, itemsOnClick);
        //半透明背景
        popupWindowSelectPicture.setBackgroundDrawable(new ColorDrawable(0x55000000));
        //showAtLocation(View parent, int gravity, int x, int y)
        popupWindowSelectPicture.showAtLocation(getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0);
    }

    /**
     * 选择拍照获取照片
     */
    public void takePhoto() {
        try {
            if (CommonMethod.isSdCardMounted()) {
                // The camera is told to write into fileUri; onActivityResult later crops from this
                // same imageUri.
                imageUri = Uri.fromFile(fileUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(mContext, "com.velvinia.yanglaobang.fileprovider", fileUri);
                }
                PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
            } else {
                showToast("设备没有SD卡");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择打开相册中的图片
     */
    public void choosePhoto() {
        try {
            PhotoUtils.openPic(AccountSettingActivity.this, CODE_GALLERY_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消拍照
     */
    public void dismissPopupWindow() {
        try {
            // Skips the call when the popup was never created, is already hidden, or the Activity
            // is finishing.
            if (popupWindowSelectPicture != null && popupWindowSelectPicture.isShowing() && !this.isFinishing()) {
                popupWindowSelectPicture.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改昵称
    private void showInputNicknameDialog() {
        try {
            if (!isFinishing()) {
                // The dialog is shown before its window content is replaced with the custom
                // layout, and the buttons are looked up from that layout afterwards.
                alert = new AlertDialog.Builder(this, R.style.fullScreenDialog).create();
                alert.setCanceledOnTouchOutside(false);//使显示范围在对话框以外的点击无效
                alert.show();
                CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
                alert.getWindow().setContentView(R.layout.person_information_input_dialog);
                final EditText nickName = (EditText) alert.getWindow().findViewById(R.id.etNickname);
                final TextView tvTip = (TextView) alert.getWindow().findViewById(R.id.tvTip);
                Button btnOK = (Button) alert.getWindow().findViewById(R.id.btnOk);
                Button btnCancel = (Button) alert.getWindow().findViewById(R.id.btnCancel);

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A blank entry keeps the dialog open with a prompt in tvTip; anything
                        // else is stored in input, the dialog is closed and the upload starts.
                        input = nickName.getText().toString();
                        if (StringUtil.isBlank(input)) {
                            tvTip.setText(mContext.getResources().getString(R.string.input_nickname));//请输入昵称
                        } else {
                            if (!mContext.isFinishing() && alert != null) {
                                alert.dismiss();
                                alert = null;
                            }
                            //发送昵称至服务器,修改昵称
                            upNickName();
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mContext.isFinishing() && alert != null) {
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

    //上传头像
    private void upHeader() {
        try {
            // The random string and timestamp are stored in fields and reused in the sign, so the
            // server can recompute the MD5 from the same values.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "center.user.reset.photo_profile");
            // Sends the cropped file itself as the photo part, so it must already hold the result
            // of the last crop.
            params.addBodyParameter("photo", fileCropUri);
            // The sign is the MD5 of a fixed prefix, the method name, the random string and the
            // timestamp, joined in that order.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "center.user.reset.photo_profile" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 1 means success; any other code shows the server's msg text as
                        // a toast.
                        if (jsonObject.optInt("code") == 1) {
                            // The avatar view is refreshed from the local cropped file, not from
                            // anything in the response.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.fromFile(fileCropUri));
                            mIvHeader.setImageBitmap(bitmap);
                            showToast("头像设置成功"); //头像上传成功
                            isUpdate = true;
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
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

    //上传修改后的昵称
    private void upNickName() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "center.user.reset.nickname");
            // Sends the field input, which holds the value the nickname dialog accepted.
            params.addBodyParameter("nickname", input);
            // Built the same way as in upHeader, with this request's method name in both the body
            // and the sign.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "center.user.reset.nickname" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            // On success the visible nickname becomes the sent value, and isUpdate
                            // tells the caller to refresh.
                            mTvNickname.setText(input);
                            showToast("昵称设置成功"); //昵称设置成功
                            isUpdate = true;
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

    //退出登录
    private void loginOut() {
        try {
            if (!isFinishing()) {
                // Same custom full-screen dialog pattern as the nickname dialog, with OK and
                // Cancel buttons.
                loginOutAlert = new AlertDialog.Builder(this, R.style.fullScreenDialog).create();
                loginOutAlert.show();
                loginOutAlert.setCanceledOnTouchOutside(false);//使显示范围在对话框以外的点击无效
                CommonMethod.setAlterdialogWindowAlpha(loginOutAlert.getWindow());
                loginOutAlert.getWindow().setContentView(R.layout.loginout_account_dialog);
                Button btnOK = (Button) loginOutAlert.getWindow().findViewById(R.id.btnOk);
                Button btnCancel = (Button) loginOutAlert.getWindow().findViewById(R.id.btnCancel);

                // OK reads city, lat, lng and protocol first because the clear() call below wipes
                // all stored preferences; it then starts MainActivity, finishes this Activity,
                // saves the four values back and asks the application instance to finish its
                // activities.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //保留定位与协议数据
                        String city =
                                CommonMethod.getData("city", null);
                        String lat =
                                CommonMethod.getData("lat", null);
                        String lng =
                                CommonMethod.getData("lng", null);
                        String protocol =
                                CommonMethod.getData("protocol", null);
                        //清除SharedPreferences
                        CommonMethod.getSharedPreferences(mContext).edit().clear().apply();
                        //首页页面
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                        //重存数据
                        CommonMethod.saveData("city", city);
                        CommonMethod.saveData("lat", lat);
                        CommonMethod.saveData("lng", lng);
                        CommonMethod.saveData("protocol", protocol);
                        //销毁普通页面
                        YanglaobangApplication.getInstance().finishAllActivity();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isFinishing() && loginOutAlert != null) {
                            loginOutAlert.dismiss();
                            loginOutAlert = null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Handles the three items of the picture popup; any other id is ignored.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvTakePhoto:
                    takePhoto();
                    break;
                case R.id.tvFromAlbum:
                    choosePhoto();
                    break;
                case R.id.tvCancel:
                    dismissPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };

}
