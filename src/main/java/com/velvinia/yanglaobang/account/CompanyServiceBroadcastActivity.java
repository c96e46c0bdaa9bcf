/*
 * Lets a company publish its service listing: a square-cropped logo, a profile text, a service
 * distance, service types loaded from the server, and up to three photos, all sent in one
 * multipart POST. onCreate builds the photo grid and, when online, calls getSkill, which fills
 * skillList, map and remarkMap (both keyed by cart_id) and the name list mSkillList shown in a
 * grid. The logo goes from a popup through the camera or the gallery into a crop step that writes
 * fileCropUri, and cropImageUri is set only once that crop returns. The broadcast button checks
 * the inputs in a fixed order before broadcastService uploads them. Returning from
 * AddServiceTypeActivity clears the skill collections and loads them again.
 */
package com.velvinia.yanglaobang.account;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.SkillAdapter;
import com.velvinia.yanglaobang.home.AddServiceTypeActivity;
import com.velvinia.yanglaobang.home.PopupWindowSelectPicture;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.picture.GridImageAdapter;
import com.velvinia.yanglaobang.ui.ResizableImageView;
import com.velvinia.yanglaobang.ui.SpaceItemDecoration;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.PhotoUtils;
import com.velvinia.yanglaobang.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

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

/**
 * Screen state lives in fields shared between the click handlers, onActivityResult and the two
 * network callbacks, all of which run on the main thread.
 */
public class CompanyServiceBroadcastActivity extends BaseActivity {
    /**
     * Request codes dispatched by the switch in onActivityResult; they must stay distinct from
     * each other and from PictureConfig.CHOOSE_REQUEST and CODE_SERVICE_REQUEST, since they are
     * case labels of one switch.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa1;
    private static final int CODE_CAMERA_REQUEST = 0xa2;
    private static final int CODE_RESULT_REQUEST = 0xa3;
    /**
     * Request code sent with the camera and storage permission request made when the logo is
     * tapped.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Camera target file and its URI, set by takePhoto; the CODE_CAMERA_REQUEST branch crops from
     * imageUri1, so takePhoto must have run before that result arrives.
     */
    private File fileUri1 = null;
    private Uri imageUri1 = null;
    /**
     * Stays null until a crop returns RESULT_OK; the broadcast check uses it to require a logo.
     */
    private Uri cropImageUri;
    /**
     * Fixed crop output path, used both as the crop target and as the uploaded logo, so each new
     * crop overwrites the previous one.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    /**
     * 输出图片宽
     */
    private static final int output_X = 480;
    /**
     * 输出图片高
     */
    private static final int output_Y = 480;
    /**
     * Assigned in onCreate and used by the picker listener and the preview calls, which can only
     * fire after onCreate.
     */
    private CompanyServiceBroadcastActivity mContext;
    /**
     * Created only by initRecyclerView when at least one skill is loaded, and reset to null before
     * a reload.
     */
    private SkillAdapter skillAdapter;
    /**
     * Public so the request code for AddServiceTypeActivity is visible outside this class.
     */
    public static final int CODE_SERVICE_REQUEST = 0xa4;

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    @ViewInject(R.id.ivLogo)
    private ResizableImageView mIvLogo;

    @ViewInject(R.id.rvSkillList)
    private RecyclerView mRvSkillList;

    @ViewInject(R.id.etProfile)
    private EditText mEtProfile;

    @ViewInject(R.id.etService_distance)
    private EditText mEtService_distance;

    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;

    /**
     * Rebuilt on every showImagePickDialog call; dismissPopupWindow checks it for null because it
     * stays unset until the logo is first tapped.
     */
    public PopupWindowSelectPicture popupWindowSelectPicture;

    private String distance;

    /**
     * Photos chosen in the picker; the CHOOSE_REQUEST branch replaces this reference, so the grid
     * adapter has to be handed the new list each time.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Used as the limit both in the picker and in the grid adapter, so the two agree on three
     * photos.
     */
    private int maxSelectNum = 3;

    private GridImageAdapter adapter;
    /**
     * Reopens the picker with the current selectList, so earlier picks appear already checked; the
     * result returns under PictureConfig.CHOOSE_REQUEST.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_white_style)//主题样式
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .compress(true)// 是否压缩 true or false
                    .synOrAsy(true)//同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高
                    .selectionMedia(selectList)// 传入已选图片
                    .minimumCompressSize(100)// 小于多少kb的图片不压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        }
    };

    private String profile;
    /**
     * Sent unchanged as the skill_ids body parameter in broadcastService.
     */
    private String skill_ids = "";

    /**
     * Service type names shown in the skill grid; the broadcast check refuses to send while it is
     * empty.
     */
    private List<String> mSkillList = new ArrayList<>();

    /**
     * Price per cart_id; a repeated cart_id keeps only the last price. It is passed to
     * AddServiceTypeActivity together with remarkMap and skillList.
     */
    private Map<String, String> map = new HashMap<>();
    private Map<String, String> remarkMap = new HashMap<>();
    /**
     * Full TypeModel entries for the loaded skills, passed as an extra to AddServiceTypeActivity.
     */
    private ArrayList<TypeModel> skillList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_service_broadcast);
        // Injection must run before any annotated view is used, otherwise mTvTitle and the other
        // fields are still null.
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(R.string.company_service_broadcast));
        mContext = this;
        // Four-column grid for the company photos, matching imageSpanCount(4) in the picker.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(mContext, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Guard so a tap on an empty grid does not index into the list.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // The result picks the preview: 1 image, 2 video, 3 audio, as the case
                    // comments say; any other value does nothing.
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(mContext).externalPicturePreview(position, selectList);
                            break;
                        case 2:
                            // 预览视频
                            PictureSelector.create(mContext).externalPictureVideo(media.getPath());
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(mContext).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
        // The skill list loads only when a network is available; otherwise mSkillList stays empty
        // and the broadcast check blocks sending.
        if (isNetworkAvaliable(this))
            getSkill();
    }

    /**
     * Handles the three popup entries; each path closes the popup after starting its action.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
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
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled crop leaves cropImageUri and
        // the logo as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST://打开相册
                    try {
                        if (CommonMethod.isSdCardMounted()) {
                            Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                newUri = FileProvider.getUriForFile(this, "com.velvinia.yanglaobang.fileprovider", new File(newUri.getPath()));
                            }
                            // Crops at a 1:1 aspect ratio to a 480 by 480 output written to
                            // fileCropUri; the result returns as CODE_RESULT_REQUEST.
                            PhotoUtils.cropImageUri(this, newUri, Uri.fromFile(fileCropUri), 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                        } else {
                            showToast("设备没有SD卡");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    try {
                        PhotoUtils.cropImageUri(this, imageUri1, Uri.fromFile(fileCropUri), 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CODE_RESULT_REQUEST:
                    try {
                        // Set before the network check, so the logo counts as uploaded even when
                        // the preview bitmap is not loaded.
                        cropImageUri = Uri.fromFile(fileCropUri);
                        if (CommonMethod.isNetworkAvaliable(this)) {
                            // Reads the cropped file back to show it in the logo view.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.fromFile(fileCropUri));
                            mIvLogo.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    try {
                        // A new list object replaces selectList, so setList must be called before
                        // the refresh for the grid to show it.
                        selectList = PictureSelector.obtainMultipleResult(data);
                        adapter.setList(selectList);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CODE_SERVICE_REQUEST:
                    try {
                        // getSkill appends to these collections, so clearing them first keeps the
                        // reloaded entries from being duplicated.
                        mSkillList.clear();
                        // Dropped so that initRecyclerView builds a new adapter for the reloaded
                        // names.
                        skillAdapter = null;
                        skillList.clear();
                        map.clear();
                        remarkMap.clear();
                        getSkill();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void initRecyclerView() {
        // Five-column grid for the skill names, spaced by SpaceItemDecoration(20).
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(this, 5, LinearLayoutManager.VERTICAL, false);
        mRvSkillList.setLayoutManager(gridLayoutManager);
        mRvSkillList.addItemDecoration(new SpaceItemDecoration(20));
        skillAdapter = new SkillAdapter(this, mSkillList);
        mRvSkillList.setAdapter(skillAdapter);
    }

    private void backEvent() {
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; false is returned for every key code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event(value = {R.id.rlAddService, R.id.ivLogo, R.id.btnBroadcast, R.id.llBack})
    private void clickEvent(final View view) {
        // Clicks that CheckDoubleClickUtil reports as double clicks are ignored entirely.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            Intent intent;
            switch (view.getId()) {
                case R.id.rlAddService:
                    intent = new Intent(this, AddServiceTypeActivity.class);
                    // The current prices, remarks and models go to the next screen, and its OK
                    // result triggers the reload in onActivityResult.
                    intent.putExtra("map", (Serializable) map);
                    intent.putExtra("remarkMap", (Serializable) remarkMap);
                    intent.putExtra("skillList", skillList);
                    startActivityForResult(intent, CODE_SERVICE_REQUEST);
                    break;
                case R.id.ivLogo:
                    // Both camera and storage permission are needed; if either is missing both are
                    // requested and no popup opens, so the popup appears only on a tap made once
                    // both are granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        showImagePickDialog();
                    }
                    break;
                case R.id.btnBroadcast:
                    // Checks run in order (profile, distance, service types, logo, photos), and
                    // only the first failing one shows its toast.
                    profile = mEtProfile.getText().toString();
                    distance = mEtService_distance.getText().toString();
                    if (StringUtil.isBlank(profile)) {
                        showToast(getResources().getString(R.string.company_profile_tip));
                    } else if (StringUtil.isBlank(distance)) {
                        showToast(getResources().getString(R.string.input_service_distance));
                    } else if (mSkillList.size() == 0) {
                        showToast(getResources().getString(R.string.please_add_service_type));
                    } else if (cropImageUri == null) {
                        showToast(getResources().getString(R.string.please_upload_logo));
                    } else if (selectList.size() == 0) {
                        showToast(getResources().getString(R.string.please_upload_company_picture));
                    } else {
                        // Sends only when a network is available.
                        if (isNetworkAvaliable(this))
                            broadcastService();
                    }
                    break;
                case R.id.llBack:
                    backEvent();
                    break;
            }
        }
    }

    /**
     * 显示选择对话框
     */
    private void showImagePickDialog() {
        popupWindowSelectPicture = new PopupWindowSelectPicture(this, itemsOnClick);
        popupWindowSelectPicture.setBackgroundDrawable(new ColorDrawable(0x55000000));
        popupWindowSelectPicture.showAtLocation(getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0);
    }

    /**
     * 启动相机拍照
     */
    public void takePhoto() {
        try {
            if (CommonMethod.isSdCardMounted()) {
                // The photo always goes to the same file, overwriting the previous capture.
                fileUri1 = new File(Environment.getExternalStorageDirectory().getPath() + "/photo1.jpg");
                imageUri1 = Uri.fromFile(fileUri1);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // On Android N and later the camera app gets a content URI; the authority
                    // string has to match the app's declared FileProvider.
                    imageUri1 = FileProvider.getUriForFile(this, "com.velvinia.yanglaobang.fileprovider", fileUri1);
                }
                PhotoUtils.takePicture(this, imageUri1, CODE_CAMERA_REQUEST);
            } else {
                showToast("设备没有SD卡");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从相册选择
     */
    public void choosePhoto() {
        try {
            // The gallery result comes back as CODE_GALLERY_REQUEST and is then cropped.
            PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭popupWindowSelectPicture
     */
    public void dismissPopupWindow() {
        try {
            // Dismisses only a popup that exists, is showing and belongs to an activity that is
            // not finishing.
            if (null != popupWindowSelectPicture && popupWindowSelectPicture.isShowing() && !isFinishing()) {
                popupWindowSelectPicture.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSkill() {
        try {
            // Each request gets a fresh random string and timestamp; the sign is the MD5 of a
            // fixed key string, the method name, the random string and the timestamp in that
            // order, so changing any part or its order changes the sign.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams rp = CommonMethod.getParams(Const.BASEURL);
            rp.addBodyParameter("random_str", randomString);
            rp.addBodyParameter("timestamp", timestamp);
            rp.addBodyParameter("method", "user.service.skill.get");
            rp.addBodyParameter("sign", CommonMethod.md5("APP_SECRET_PLACEHOLDER" + "user.service.skill.get" + randomString + timestamp));

            x.http().request(HttpMethod.POST, rp, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        // Only code 1 is handled; any other code leaves the collections untouched
                        // with no message.
                        if (resultObject.optInt("code") == 1) {
                            resultObject = resultObject.optJSONObject("response_data");
                            // isNull is true both for a missing "list" key and for a JSON null, so
                            // either case adds nothing.
                            if (!resultObject.isNull("list")) {
                                JSONArray jsonArray = resultObject.optJSONArray("list");
                                int count = jsonArray.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    TypeModel typeModel = new TypeModel();
                                    // cart_id serves as the model id and as the key of map and
                                    // remarkMap, so the four collections stay in step.
                                    typeModel.setId(jsonObject.optString("cart_id"));
                                    typeModel.setName(jsonObject.optString("name"));
                                    // Every loaded skill is marked selected with the string
                                    // "true".
                                    typeModel.setIsSeclect("true");
                                    typeModel.setPrice(jsonObject.optString("price"));
                                    typeModel.setRemark(jsonObject.optString("remark"));
                                    skillList.add(typeModel);
                                    map.put(jsonObject.optString("cart_id"), jsonObject.optString("price"));
                                    remarkMap.put(jsonObject.optString("cart_id"), jsonObject.optString("remark"));
                                    mSkillList.add(jsonObject.optString("name"));
                                }
                                // The grid is built only when at least one skill was added; for an
                                // empty list initRecyclerView is not called.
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
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastService() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams rp = CommonMethod.getParams(Const.BASEURL);
            rp.addBodyParameter("random_str", randomString);
            rp.addBodyParameter("timestamp", timestamp);
            rp.addBodyParameter("method", "inst.info.set");
            // The trimmed-or-not text is sent exactly as typed; the blank checks in clickEvent
            // have already run.
            rp.addBodyParameter("base_info", profile);
            rp.addBodyParameter("service_limit", distance);
            rp.addBodyParameter("skill_ids", skill_ids);
            // The cropped logo file is sent as a file part.
            rp.addBodyParameter("logo", fileCropUri);
            if (selectList.size() > 0) {
                int count = selectList.size();
                for (int i = 0; i < count; i++) {
                    // Photos are numbered from zero, so two picks send photo0 and photo1.
                    rp.addBodyParameter("photo" + i, new File(selectList.get(i).getPath()));
                }
            }
            // Signed the same way as getSkill, with this request's method name.
            rp.addBodyParameter("sign", CommonMethod.md5("APP_SECRET_PLACEHOLDER" + "inst.info.set" + randomString + timestamp));

            x.http().request(HttpMethod.POST, rp, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        // Code 1 shows a confirmation and closes the screen; any other code shows
                        // the server's msg text and stays.
                        if (resultObject.optInt("code") == 1) {
                            showToast("服务已发布");
                            CompanyServiceBroadcastActivity.this.finish();
                        } else {
                            showToast(resultObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed upload only prints the stack trace; the screen stays open with its
                    // inputs.
                    ex.printStackTrace();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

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
