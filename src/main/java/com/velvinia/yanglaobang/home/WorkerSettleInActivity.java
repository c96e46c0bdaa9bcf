/*
 * Collects a worker's sign-up form (name, ID card, phone, picked address, house number, service
 * distance, service types and up to four photos) and posts it to the server together with the
 * worker's skills. On create it fetches the current skills through getSkill, which fills four
 * parallel collections and builds the skill grid. Each photo tap sets the shared index field to a
 * slot from 1 to 4, and onActivityResult reads that same field to decide where a camera, gallery
 * or crop result goes. Slot 1, the head photo, always passes through a square crop into
 * fileCropUri before it counts as set. Returning from the service-type screen clears the
 * collections and fetches the skills again. Submit validates the fields in a fixed order, then
 * calls workerSettleIn one second later, which signs and uploads the form and finishes with
 * RESULT_OK when the server answers code 1.
 */
package com.velvinia.yanglaobang.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.AddressSelectActivity;
import com.velvinia.yanglaobang.adapter.SkillAdapter;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.ui.ResizableImageView;
import com.velvinia.yanglaobang.ui.SpaceItemDecoration;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.PhotoUtils;
import com.velvinia.yanglaobang.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WorkerSettleInActivity extends BaseActivity {
    /**
     * Request codes for the gallery (161), camera (162) and crop (163) steps and for the
     * service-type screen (164). onActivityResult tells results apart only by these values, so
     * they must stay distinct from each other and from the address code 0.
     */
    private static final int CODE_GALLERY_REQUEST = 161;
    private static final int CODE_CAMERA_REQUEST = 162;
    private static final int CODE_RESULT_REQUEST = 163;
    public static final int CODE_SERVICE_REQUEST = 164;

    /**
     * The address picker's request code, and the code used when camera and storage permissions are
     * requested together.
     */
    private static final int REQUEST_CODE_PICK_ADDRESS = 0;
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;

    // 裁剪后图片的宽（X）和高（Y）
    private static final int output_X = 480;
    private static final int output_Y = 480;

    @ViewInject(R.id.etName)
    private EditText mEtName;//姓名

    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;//电话

    @ViewInject(R.id.etCard)
    private EditText mEtCard;//身份证

    @ViewInject(R.id.etService_distance)
    private EditText mEtService_distance;//服务距离

    @ViewInject(R.id.etBuilding_number)
    private EditText mEtBuilding_number;//楼牌号

    @ViewInject(R.id.rvSkillList)
    private RecyclerView mRvSkillList;//服务类型

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;//头部标题

    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;//居住地址

    @ViewInject(R.id.ivHead)
    private ResizableImageView mIvHead;//头像

    @ViewInject(R.id.ivHold_idcard)
    private ResizableImageView mIvHold_idcard;//手持身份证

    @ViewInject(R.id.ivSkill_certificate)
    private ResizableImageView mIvSkill_certificate;//技能证书

    @ViewInject(R.id.ivMedical_certificate)
    private ResizableImageView mIvMedical_certificate;//体检证明

    /**
     * Set to this activity in onCreate. Used for the layout manager and the content resolver that
     * loads bitmaps.
     */
    private Context context;

    /**
     * The text fields are copied from their views only when submit is tapped. city, address, lat
     * and lng are set only by the address picker's result, so address stays null until an address
     * is chosen, and that blocks submit.
     */
    private String name, card, phone, address, buildingNumber, distance, city, lat, lng;

    //拍照临时文件
    private File fileUri1 = null, fileUri2 = null, fileUri3 = null, fileUri4 = null;

    //拍照临时图片
    private Uri imageUri1 = null, imageUri2 = null, imageUri3 = null, imageUri4 = null;

    /**
     * The photo slot the pending pick or capture targets: 1 head, 2 hand-held ID card, 3 skill
     * certificate, 4 medical certificate. It is set by the image tap before the popup opens, and
     * it must not change until the result returns. Any value other than 1 to 3 falls into the slot
     * 4 branches.
     */
    private int index = 1;

    //裁剪后图片
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    /**
     * Stays null until a crop result returns. Submit treats a non-null value as proof that a head
     * photo exists; the file itself is fileCropUri.
     */
    private Uri cropImageUri;

    /**
     * Maps cart_id to price (map) and to remark (remarkMap), filled from the skill response. Both
     * are handed to AddServiceTypeActivity as Serializable extras.
     */
    private Map<String, String> map = new HashMap<>();
    private Map<String, String> remarkMap = new HashMap<>();

    private SkillAdapter adapter;
    /**
     * mSkillList holds the skill names shown in the grid, and its size gates submit. skillList
     * holds the matching TypeModel entries sent to the service-type screen. getSkill adds one
     * entry to each collection per item.
     */
    private List<String> mSkillList = new ArrayList<>();
    private ArrayList<TypeModel> skillList = new ArrayList<>();

    public PopupWindowSelectPicture popupWindowSelectPicture;

    /**
     * Handles the popup's three options. Both photo options start the capture or pick first and
     * then close the popup. Cancel only closes it and falls through into default, which does
     * nothing more.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvTakePhoto:
                    takePhoto();
                    dismissPopupWindow();
                    break;
                case R.id.tvFromAlbum:
                    choosePhoto();
                    dismissPopupWindow();
                    break;
                case R.id.tvCancel:
                    dismissPopupWindow();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_settlein);
        // Fills the @ViewInject fields and binds the @Event handler. Every view field is null
        // until this runs, so it must come before setText below.
        x.view().inject(this);
        context = this;

        mTvTitle.setText("师傅入驻");
        //获取技能
        if (isNetworkAvaliable(this))
            getSkill();
    }

    /**
     * Five columns with 20 spacing, over a new SkillAdapter on mSkillList. It is called only from
     * getSkill's success path, and only when at least one skill arrived.
     */
    private void initRecyclerView() {
        final FullyGridLayoutManager manager = new FullyGridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false);
        mRvSkillList.setLayoutManager(manager);
        mRvSkillList.addItemDecoration(new SpaceItemDecoration(20));

        adapter = new SkillAdapter(this, mSkillList);
        mRvSkillList.setAdapter(adapter);
    }

    //返回键事件
    private void backEvent() {
        finish();
    }

    //点击键盘返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity. false is returned for every key, so no key is
        // reported as consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    /**
     * xUtils routes clicks on each listed view to this method once inject has run in onCreate.
     */
    @Event({R.id.llBack, R.id.ivHead, R.id.ivHold_idcard, R.id.ivSkill_certificate, R.id.ivMedical_certificate, R.id.rlAddress, R.id.rlAddService, R.id.btnSettleIn})
    private void clickEvent(View v) {
        // Taps for which isDoubleClick returns true are dropped whole, whichever view sent them.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.llBack:
                    backEvent();
                    break;
                case R.id.rlAddress:
                    Intent intent = new Intent(this, AddressSelectActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_PICK_ADDRESS);
                    break;
                case R.id.rlAddService:
                    // Passes the current price map, remark map and TypeModel list so the next
                    // screen starts from the present selection. Its result comes back as
                    // CODE_SERVICE_REQUEST.
                    Intent serviceIntent = new Intent(this, AddServiceTypeActivity.class);
                    serviceIntent.putExtra("map", (Serializable) map);
                    serviceIntent.putExtra("remarkMap", (Serializable) remarkMap);
                    serviceIntent.putExtra("skillList", skillList);
                    startActivityForResult(serviceIntent, CODE_SERVICE_REQUEST);
                    break;
                case R.id.btnSettleIn:
                    // Reads the inputs at tap time. Later edits are picked up on the next tap.
                    name = mEtName.getText().toString();
                    card = mEtCard.getText().toString();
                    phone = mEtPhone.getText().toString();
                    buildingNumber = mEtBuilding_number.getText().toString();
                    distance = mEtService_distance.getText().toString();

                    // The checks run in this order, and the first failure shows its toast and
                    // breaks out of the switch. For example, with both name and phone empty, only
                    // the name message appears.
                    if (StringUtil.isBlank(name)) {
                        showToast(getResources().getString(R.string.input_name));
                        break;
                    }
                    if (StringUtil.isBlank(card)) {
                        showToast(getResources().getString(R.string.input_id_card));
                        break;
                    }
                    if (StringUtil.isBlank(phone)) {
                        showToast(getResources().getString(R.string.input_phone));
                        break;
                    }
                    // Checks the field set by the address result, not a view, so typed text cannot
                    // satisfy it.
                    if (StringUtil.isBlank(address)) {
                        showToast(getResources().getString(R.string.select_district));
                        break;
                    }
                    if (StringUtil.isBlank(buildingNumber)) {
                        showToast(getResources().getString(R.string.input_building_number));
                        break;
                    }
                    if (StringUtil.isBlank(distance)) {
                        showToast(getResources().getString(R.string.input_service_distance));
                        break;
                    }
                    // At least one skill must have come back from getSkill.
                    if (mSkillList.size() == 0) {
                        showToast(getResources().getString(R.string.please_add_service_type));
                        break;
                    }
                    // The head photo and the hand-held ID photo are required. The skill and
                    // medical photos are optional, and workerSettleIn sends them only when set.
                    if (cropImageUri == null) {
                        showToast(getResources().getString(R.string.please_upload_head));
                        break;
                    }
                    if (imageUri2 == null) {
                        showToast(getResources().getString(R.string.please_upload_hold_idcard));
                        break;
                    }
                    // When isNetworkAvaliable returns false, nothing is sent. Otherwise the upload
                    // runs one second later on the main thread's handler.
                    if (isNetworkAvaliable(this)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                workerSettleIn();
                            }
                        }, 1000);
                    }
                    break;
                case R.id.ivHead:
                    // index is set before the permission check so that both takePhoto and
                    // onActivityResult see the right slot.
                    index = 1;
                    //调用系统相机
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showImagePickDialog();
                    } else {
                        // If either permission is missing, both are requested under code 1, and
                        // this tap does not open the picker.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CAMERA);
                    }

                    break;
                case R.id.ivHold_idcard:
                    index = 2;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showImagePickDialog();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CAMERA);
                    }
                    break;

                case R.id.ivSkill_certificate:
                    index = 3;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showImagePickDialog();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CAMERA);
                    }
                    break;

                case R.id.ivMedical_certificate:
                    index = 4;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showImagePickDialog();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CAMERA);
                    }
                    break;
            }
         }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only RESULT_OK is handled, so a cancelled pick, camera or crop leaves every field as
            // it was. Any exception in the body, such as a failed bitmap load, is printed and that
            // result is dropped.
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CODE_PICK_ADDRESS:
                        // The address screen returns city, the address text under "name", and the
                        // coordinates as strings. The label turns black once an address is shown.
                        if (data != null) {
                            city = data.getStringExtra("city");
                            address = data.getStringExtra("name");
                            lat = data.getStringExtra("lat");
                            lng = data.getStringExtra("lng");
                            mTvAddress.setText(address);
                            mTvAddress.setTextColor(getResources().getColor(R.color.black));
                        }
                        break;
                    case CODE_GALLERY_REQUEST:
                        // PhotoUtils.getPath turns the gallery result into a file path. For slot
                        // 1, that file is sent to the crop step. For slots 2 to 4, it becomes both
                        // the slot's Uri and its File, and a scaled-down preview is shown.
                        if (CommonMethod.isSdCardMounted()) {
                            if (index == 1) {
                                Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // From Android N on, passing a file Uri to another app throws,
                                    // so the crop app gets a FileProvider content Uri. The
                                    // authority must match the provider declared in the manifest.
                                    newUri = FileProvider.getUriForFile(this, "com.velvinia.yanglaobang.fileprovider", new File(newUri.getPath()));
                                }
                                // Crops at a 1:1 aspect ratio to 480 by 480, written to
                                // fileCropUri. The result arrives as CODE_RESULT_REQUEST.
                                PhotoUtils.cropImageUri(this, newUri, Uri.fromFile(fileCropUri), 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                            } else if (index == 2) {
                                imageUri2 = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                                fileUri2 = new File(imageUri2.getPath());
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(fileUri2));
                                mIvHold_idcard.setImageBitmap(PhotoUtils.compressScale(bitmap));
                            } else if (index == 3) {
                                imageUri3 = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                                fileUri3 = new File(imageUri3.getPath());
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(fileUri3));
                                mIvSkill_certificate.setImageBitmap(PhotoUtils.compressScale(bitmap));
                            } else {
                                imageUri4 = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                                fileUri4 = new File(imageUri4.getPath());
                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(fileUri4));
                                mIvMedical_certificate.setImageBitmap(PhotoUtils.compressScale(bitmap));
                            }
                        } else {
                            showToast("设备没有SD卡");
                        }
                        break;
                    case CODE_CAMERA_REQUEST:
                        if (index == 1) {
                            // imageUri1 was set by takePhoto before the camera opened, so it
                            // already points at photo1.jpg.
                            PhotoUtils.cropImageUri(this, imageUri1, Uri.fromFile(fileCropUri), 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                        } else if (index == 2) {
                            // The slot takes the camera's photo only now, so a cancelled camera leaves it as it was.
                            fileUri2 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo2.jpg");
                            imageUri2 = Uri.fromFile(fileUri2);
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(fileUri2));
                            mIvHold_idcard.setImageBitmap(PhotoUtils.compressScale(bitmap));
                        } else if (index == 3) {
                            // These paths must match the ones takePhoto handed to the camera for
                            // the same slot, or the preview and upload would read a different
                            // file.
                            fileUri3 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo3.jpg");
                            imageUri3 = Uri.fromFile(fileUri3);
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(fileUri3));
                            mIvSkill_certificate.setImageBitmap(PhotoUtils.compressScale(bitmap));
                        } else {
                            fileUri4 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo4.jpg");
                            imageUri4 = Uri.fromFile(fileUri4);
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(fileUri4));
                            mIvMedical_certificate.setImageBitmap(PhotoUtils.compressScale(bitmap));
                        }
                        break;
                    //裁剪后
                    case CODE_RESULT_REQUEST:
                        // The head counts as uploaded only once the crop returns, not when it opens.
                        cropImageUri = Uri.fromFile(fileCropUri);
                        // The preview appears only when the network check passes, but cropImageUri
                        // has already been set above, so submit accepts the head photo either way.
                        if (CommonMethod.isNetworkAvaliable(this)) {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(fileCropUri));
                            mIvHead.setImageBitmap(bitmap);
                        }
                        break;
                    case CODE_SERVICE_REQUEST:
                        // All four skill collections and the adapter are cleared before the
                        // refetch. getSkill only appends, so skipping this would duplicate every
                        // entry.
                        mSkillList.clear();
                        adapter = null;
                        skillList.clear();
                        map.clear();
                        remarkMap.clear();
                        getSkill();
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
     * 显示选择对话框
     */
    private void showImagePickDialog() {
        // 实例化PopupWindowSelectPicture
        popupWindowSelectPicture = new PopupWindowSelectPicture(WorkerSettleInActivity.this, itemsOnClick);

        //设置半透明背景
        popupWindowSelectPicture.setBackgroundDrawable(new ColorDrawable(Color.argb(85, 0, 0, 0)));
        // 显示窗口
        popupWindowSelectPicture.showAtLocation(getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    // 拍照
    public void takePhoto() {
        // Only slot 1 stores its File and Uri in fields, because the crop step needs them later.
        // Slots 2 to 4 use locals, since the camera result rebuilds the same fixed paths.
        try {
            if (CommonMethod.isSdCardMounted()) {
                // 链接相机
                if (index == 1) {
                    fileUri1 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo1.jpg");
                    imageUri1 = Uri.fromFile(fileUri1);
                    // From Android N on, file Uris given to the camera app throw, so a
                    // FileProvider content Uri is used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri1 = FileProvider.getUriForFile(this, "com.velvinia.yanglaobang.fileprovider", fileUri1);
                    }
                    PhotoUtils.takePicture(this, imageUri1, CODE_CAMERA_REQUEST);
                } else if (index == 2) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/photo2.jpg");
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this, "com.velvinia.yanglaobang.fileprovider", file);
                    }
                    PhotoUtils.takePicture(this, uri, CODE_CAMERA_REQUEST);
                } else if (index == 3) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/photo3.jpg");
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this, "com.velvinia.yanglaobang.fileprovider", file);
                    }
                    PhotoUtils.takePicture(this, uri, CODE_CAMERA_REQUEST);
                } else {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/photo4.jpg");
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this, "com.velvinia.yanglaobang.fileprovider", file);
                    }
                    PhotoUtils.takePicture(this, uri, CODE_CAMERA_REQUEST);
                }
            } else {
                // Nothing is captured when the SD card check fails.
                showToast("设备没有SD卡");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 从图库中选择图片
    public void choosePhoto() {
        try {
            // The picked image returns to onActivityResult under CODE_GALLERY_REQUEST.
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissPopupWindow() {
        try {
            // Dismisses only when a popup exists, is showing and the activity is not finishing.
            // Any exception is printed and ignored.
            if (popupWindowSelectPicture != null && popupWindowSelectPicture.isShowing() && !(WorkerSettleInActivity.this).isFinishing()) {
                popupWindowSelectPicture.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取技能
    private void getSkill() {
        try {
            // A new random string and timestamp go both into the body and into the sign, which is
            // the md5 of the secret, the method name, the random string and the timestamp, joined
            // in that order. Changing either value or the order changes the sign.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.service.skill.get");
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.service.skill.get" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                // Errors and cancellation are ignored, so the collections and grid stay as they
                // were.
                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Only code 1 is treated as success. Any other code leaves everything
                        // unchanged.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // isNull is true when "list" is missing or JSON null, and then nothing
                            // is added.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                int length = jsonArray.length();
                                // Each item appends to both lists and writes both maps under
                                // cart_id. With two items sharing cart_id "5" and prices "30" then
                                // "40", the lists get two entries each, but map keeps only "5" to
                                // "40". Every entry is marked "true" through setIsSeclect.
                                for (int i = 0; i < length; i++) {
                                    JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                    TypeModel typeModel = new TypeModel();
                                    typeModel.setId(tempJsonObject.optString("cart_id"));
                                    typeModel.setName(tempJsonObject.optString("name"));
                                    typeModel.setIsSeclect("true");
                                    typeModel.setPrice(tempJsonObject.optString("price"));
                                    typeModel.setRemark(tempJsonObject.optString("remark"));
                                    skillList.add(typeModel);
                                    map.put(tempJsonObject.optString("cart_id"), tempJsonObject.optString("price"));
                                    remarkMap.put(tempJsonObject.optString("cart_id"), tempJsonObject.optString("remark"));
                                    mSkillList.add(tempJsonObject.optString("name"));
                                }
                                // The grid is built only when something was added. With an empty
                                // list, initRecyclerView is not called.
                                if (mSkillList.size() > 0) {
                                    initRecyclerView();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //入驻
    private void workerSettleIn() {
        // Runs only after every check in the submit branch has passed, so name, phone, card,
        // address and the required photos are set.
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.worker.auth");
            params.addBodyParameter("name", name);
            params.addBodyParameter("mobile", phone);
            params.addBodyParameter("id_card", card);
            // Province and area go out as empty strings. The city and the coordinates come from
            // the address picker.
            params.addBodyParameter("province", "");
            params.addBodyParameter("city", city);
            params.addBodyParameter("area", "");
            params.addBodyParameter("address", address);
            params.addBodyParameter("house_num", buildingNumber);
            params.addBodyParameter("lat", lat);
            params.addBodyParameter("lng", lng);
            params.addBodyParameter("service_limit", distance);
            // The head photo is always taken from the crop output file, and the ID photo from slot
            // 2's file, whether it came from the camera or the gallery.
            params.addBodyParameter("photo_profile", fileCropUri);
            params.addBodyParameter("id_card_front", fileUri2);
            // The optional photos are added only when their slot's Uri was set, and the matching
            // File is set alongside it in every branch.
            if (imageUri3 != null) {
                params.addBodyParameter("skill_photo", fileUri3);
            }
            if (imageUri4 != null) {
                params.addBodyParameter("health_photo", fileUri4);
            }
            // Signed the same way as getSkill, but over this request's method name.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.worker.auth" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // On code 1, the server's message is shown and the activity finishes with
                        // RESULT_OK. Any other code shows the message and keeps the form open for
                        // edits. Network errors show nothing.
                        if (jsonObject.optInt("code") == 1) {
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

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
