/*
 * Collects an organisation's registration details, checks them and posts them to the server as a
 * signed "center.inst.auth" request. Every click goes through clickEvent. The address comes back
 * from AddressSelectActivity, and the licence image comes from a camera or gallery popup; both
 * arrive through onActivityResult, which stores what the submit step later reads. Submit copies
 * the edit fields, stops at the first blank one, then calls companySettleIn. On a server code of 1
 * it sets RESULT_OK and finishes; any other code keeps the screen open with the server's message.
 */
package com.velvinia.yanglaobang.home;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.AddressSelectActivity;
import com.velvinia.yanglaobang.ui.ResizableImageView;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.PhotoUtils;
import com.velvinia.yanglaobang.util.StringUtil;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 单位入驻
 */
public class CompanySettleInActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;        //头部标题
    @ViewInject(R.id.etCompanyName)
    private EditText mEtCompanyName;  //单位名称
    @ViewInject(R.id.etDialName)
    private EditText mEtDialName;     //联系人姓名
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;        //联系人电话
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;      //单位地址
    @ViewInject(R.id.etBuilding_number)
    private EditText mEtBuilding_number;  //门牌号
    @ViewInject(R.id.etSocial_credit_code)
    private EditText mEtSocial_credit_code; //社会信用代码
    @ViewInject(R.id.ivBusinessLicense)
    private ResizableImageView mIvBusinessLicense; //营业执照

    /**
     * onActivityResult tells results apart only by request code, so 0, 161 and 162 must stay
     * distinct.
     */
    private static final int REQUEST_CODE_PICK_ADDRESS = 0;

    /**
     * The five text values are copied from the edit fields only when submit is pressed. Address,
     * city, lat and lng are set only by the address picker result, so address is null until a
     * place is picked, and the submit check then rejects it.
     */
    private String companyName,dialName,phone,address,buildingNumber,socialCreditCode,city,lat,lng;

    //照相
    private static final int CODE_GALLERY_REQUEST = 161;
    /**
     * The camera result reads back the fixed photo.jpg path that takePhoto handed to the camera,
     * not imageUri.
     */
    private static final int CODE_CAMERA_REQUEST = 162;
    /**
     * The image sent as "licence". It is assigned only in onActivityResult for a camera or gallery
     * result, so it stays null until one succeeds.
     */
    private File fileUri = null;
    /**
     * The URI given to the camera. The gallery branch overwrites it with the parsed file path.
     */
    private Uri imageUri = null;

    //权限请求码
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Set in onCreate; takePhoto and onActivityResult use it for the FileProvider and
     * ContentResolver.
     */
    private Context context;
    /**
     * Kept so dismissPopupWindow can close it. A new popup replaces it each time the picker is
     * shown.
     */
    private PopupWindowSelectPicture popupWindowSelectPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_settlein);
        // Injection has to come first, or mTvTitle on the next line is still null.
        x.view().inject(this);

        context = CompanySettleInActivity.this;
        mTvTitle.setText(getResources().getString(R.string.company_settle_in));

    }

    /**
     * 返回事件
     */
    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. The method returns false for every key, including back.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backEvent();
                break;
        }
        return false;
    }

    /**
     * 按钮事件处理
     *
     * @param view
     */
    @Event(value = {R.id.tvAddress,R.id.ivBusinessLicense,R.id.btnSettleIn,R.id.llBack})
    private void clickEvent(View view) {
        // A tap that CheckDoubleClickUtil reports as a repeat is dropped, so a quick double tap on
        // submit sends one request.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.tvAddress:
                    //打开选择地址界面
                    Intent intent = new Intent(CompanySettleInActivity.this, AddressSelectActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PICK_ADDRESS);
                    break;
                case R.id.ivBusinessLicense:   //上传营业执照
                    // Both camera and storage permission are needed. If either is missing, both
                    // are requested and this tap ends there; showImagePickDialog is not called on
                    // that branch.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        //申请相机和存储权限
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        showImagePickDialog();
                    }
                    break;
                case R.id.btnSettleIn:  //提交入驻资料

                    // Values are trimmed of nothing; StringUtil.isBlank decides what counts as
                    // empty.
                    companyName = mEtCompanyName.getText().toString();
                    dialName = mEtDialName.getText().toString();
                    phone = mEtPhone.getText().toString();
                    buildingNumber = mEtBuilding_number.getText().toString();
                    socialCreditCode = mEtSocial_credit_code.getText().toString();

                    // The checks run in form order, and the first blank field shows its prompt and
                    // returns. For example, an empty company name and an empty phone show only the
                    // company-name prompt.
                    if(StringUtil.isBlank(companyName)){
                        showToast(getResources().getString(R.string.input_company_name));
                        return;
                    }
                    if(StringUtil.isBlank(dialName)){
                        showToast(getResources().getString(R.string.input_dial_name));
                        return;
                    }
                    if(StringUtil.isBlank(phone)){
                        showToast(getResources().getString(R.string.input_phone));
                        return;
                    }
                    // Address is checked from the field set by the picker result, not from the
                    // text shown in mTvAddress.
                    if(StringUtil.isBlank(address)){
                        showToast(getResources().getString(R.string.select_district));
                        return;
                    }
                    if(StringUtil.isBlank(buildingNumber)){
                        showToast(getResources().getString(R.string.input_building_number));
                        return;
                    }
                    if(StringUtil.isBlank(socialCreditCode)){
                        showToast(getResources().getString(R.string.input_social_credit_code));
                        return;
                    }
                    // If isNetworkAvaliable returns false, no request is made here.
                    if(isNetworkAvaliable(CompanySettleInActivity.this)){
                        companySettleIn();
                    }

                    break;
                case R.id.llBack:    //返回
                    backEvent();
                    break;
            }
        }
    }

    /**
     * 提示窗
     */
    private void showImagePickDialog() {
        //创建弹出式菜单对象
        popupWindowSelectPicture = new PopupWindowSelectPicture(CompanySettleInActivity.this, itemsOnClick);
        //点击外面的控件也可以使得PopUpWindow dimiss
        popupWindowSelectPicture.setBackgroundDrawable(new ColorDrawable(0x55000000));
        //显示窗口
        popupWindowSelectPicture.showAtLocation(this.getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0);
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Taking a photo or choosing from the album starts first and then closes the popup; cancel
        // only closes it; any other view is ignored.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvTakePhoto:                          //拍照
                    takePhoto();
                    dismissPopupWindow();
                    break;
                case R.id.tvFromAlbum:                          //从相册中选取
                    choosePhoto();
                    dismissPopupWindow();
                    break;
                case R.id.tvCancel:                             //取消
                    dismissPopupWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 拍照
     */
    public void takePhoto() {
        try {
            // 激活相机
            if (CommonMethod.isSdCardMounted()) {
                //创建用来保存照片的文件
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "photo" + ".jpg");
                imageUri = Uri.fromFile(file);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(context, "com.velvinia.yanglaobang.fileprovider", file);
                }
                PhotoUtils.takePicture(CompanySettleInActivity.this, imageUri,
                        CODE_CAMERA_REQUEST);
            } else {
                showToast("设备没有SD卡");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从相册中选取
     */
    public void choosePhoto() {
        // The picked image comes back in onActivityResult under CODE_GALLERY_REQUEST. Any failure
        // is printed and swallowed.
        try {
            // 从相册中去获取
            PhotoUtils.openPic(CompanySettleInActivity.this, CODE_GALLERY_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void dismissPopupWindow() {
        try {
            // The guards let this be called when no popup exists or it is already closed, and skip
            // dismissing while the activity is finishing.
            if (popupWindowSelectPicture != null && popupWindowSelectPicture.isShowing() && !isFinishing()) {
                popupWindowSelectPicture.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every branch sits in one try. An exception from decoding after fileUri is assigned
        // leaves fileUri set while the preview stays unchanged.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled or failed results are ignored for all three request codes, so earlier
            // values stay.
            if (resultCode == RESULT_OK) {
                // The camera branch decodes the fixed photo.jpg. The gallery branch turns the
                // returned URI into a plain path through PhotoUtils.getPath so a File can be
                // uploaded. Both show a scaled-down bitmap via PhotoUtils.compressScale.
                switch (requestCode) {
                    // 如果是调用相机拍照时
                    case CODE_CAMERA_REQUEST:
                        // The licence becomes the camera's photo only now, so a cancelled camera keeps the one before.
                        fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "photo" + ".jpg");
                        //从文件中创建uri
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(fileUri));
                        //将处理后的图片显示到ivxxx
                        mIvBusinessLicense.setImageBitmap(PhotoUtils.compressScale(bitmap));
                        break;
                    // 从相册中选取
                    case CODE_GALLERY_REQUEST:
                        if (CommonMethod.isSdCardMounted()) {
                            Uri uri = data.getData();
                            //得到图片的全路径
                            imageUri = Uri.parse(PhotoUtils.getPath(this, uri));
                            // This needs PhotoUtils.getPath to return a filesystem path; Uri.parse
                            // of that path then gives it back through getPath.
                            fileUri = new File(imageUri.getPath());
                            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(fileUri));
                            //将处理后的图片显示到ivxxx
                            mIvBusinessLicense.setImageBitmap(PhotoUtils.compressScale(bitmap));
                        } else {
                            showToast("设备没有SD卡");
                        }
                        break;
                    case REQUEST_CODE_PICK_ADDRESS:
                        // "name" is both shown and submitted as the address. City, lat and lng are
                        // kept only for the request, and the label switches to black once a place
                        // is chosen.
                        if (data != null) {
                            city = data.getStringExtra("city");
                            address = data.getStringExtra("name");
                            lat = data.getStringExtra("lat");
                            lng = data.getStringExtra("lng");
                            mTvAddress.setText(address);
                            mTvAddress.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交入驻资料
     */
    private void companySettleIn(){
        try{
            // randomString and timestamp are inherited fields, regenerated for each request. The
            // same values must go into both the body and the sign.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "center.inst.auth");
            params.addBodyParameter("inst_name", companyName);
            params.addBodyParameter("legal_person",dialName);
            params.addBodyParameter("phone", phone);
            params.addBodyParameter("code", socialCreditCode);
            // Province and area are always sent empty; only city comes from the picker.
            params.addBodyParameter("province", "");
            params.addBodyParameter("city", city);
            params.addBodyParameter("area", "");
            params.addBodyParameter("address", address);
            params.addBodyParameter("house_num", buildingNumber);
            params.addBodyParameter("lat", lat);
            params.addBodyParameter("lng",lng);
            // The licence goes up as a File body parameter taken from fileUri at submit time.
            params.addBodyParameter("licence",fileUri);
            // The sign is the MD5 of a fixed prefix, the method name, the random string and the
            // timestamp, joined with no separator. The method name here must match the "method"
            // parameter.
            params.addBodyParameter("sign",CommonMethod.md5("YOUR_APP_SECRET" + "center.inst.auth" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Code 1 shows the server message, reports RESULT_OK to the caller and
                        // closes the screen. Any other code shows the message and leaves the form
                        // filled in for another try.
                        if (code == 1) {
                            showToast(jsonObject.optString("msg"));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network errors and cancellation show nothing to the user.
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
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
