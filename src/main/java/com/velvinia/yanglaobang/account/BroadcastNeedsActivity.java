/*
 * Collects a service request from the user and posts it to the server: a description, up to three
 * images, a service type, a date, a door-time slot, an address and a price mode. Taps on layout
 * rows open picker screens or popups. Their results come back through onActivityResult or
 * listeners and are kept in fields and text views. The publish button reads the form and checks
 * the required fields in order; broadcastNeed then sends a signed multipart POST and, on a success
 * code, opens the need hall and closes activities. selectList is shared by the image grid adapter,
 * the gallery picker and the upload loop.
 */
package com.velvinia.yanglaobang.account;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.YanglaobangApplication;
import com.velvinia.yanglaobang.need.NeedHallActivity;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.picture.GridImageAdapter;
import com.velvinia.yanglaobang.popmenu.DropPopMenu;
import com.velvinia.yanglaobang.popmenu.MenuItem;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功  能： 发布需求
 */
public class BroadcastNeedsActivity extends BaseActivity {
    /**
     * Set to this in onCreate so the anonymous listeners can pass the activity to PictureSelector
     * and to Intents.
     */
    private BroadcastNeedsActivity mContext;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvServiceType)
    private TextView mTvServiceType;
    @ViewInject(R.id.recycler)
    private RecyclerView recyclerView;
    /**
     * Replaced as a whole on each gallery result, and the adapter is handed the new list each
     * time, so the grid and the upload loop always see the same items.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private GridImageAdapter adapter;
    /**
     * Caps both the number of gallery picks and the number of slots in the grid adapter.
     */
    private int maxSelectNum = 3;
    @ViewInject(R.id.etDescription)
    private EditText mEtDescription;
    @ViewInject(R.id.tvServiceDate)
    private TextView mTvServiceDate;
    @ViewInject(R.id.tvServiceTime)
    private TextView mTvServiceTime;
    /**
     * Set only from the CODE_TYPE_REQUEST result, and sent as sub_id when publishing.
     */
    private String sub_id;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 161 is the
     * address list and 162 is the service type screen.
     */
    public static final int CODE_RESULT_REQUEST = 161;
    public static final int CODE_TYPE_REQUEST = 162;
    @ViewInject(R.id.tvSelectAddress)
    private TextView mTvSelectAddress;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.etPrice)
    private EditText mEtPrice;
    @ViewInject(R.id.tvPriceDiscuss)
    private TextView mTvPriceDiscuss;
    private DropPopMenu mDropPopMenu;
    @ViewInject(R.id.llType)
    private LinearLayout mLlType;
    @ViewInject(R.id.tvType)
    private TextView mTvType;
    /**
     * Turns the picked date into year-month-day text, which is what publish reads back from the
     * date view.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Picker column flags for year, month, day, hour, minute and second; only the first three are
     * on, so only a date is chosen.
     */
    private boolean[] timeType = new boolean[]{true, true, true, false, false, false};
    /**
     * Set by the drop menu; it decides whether the price input is shown and whether amount is
     * sent.
     */
    private int type = 0;//0:面议，1：左右

    /**
     * Taken from the price input only in mode 1 at publish time; in mode 0 it keeps any earlier
     * value but is not sent.
     */
    private String price = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_needs);
        // Must run after setContentView so the @ViewInject fields resolve against the inflated
        // layout and clickEvent is bound to its views; the lines below use those fields.
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(R.string.broadcast_need));
        mContext = this;
        // Four-column vertical grid for image thumbnails.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(mContext, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View v) {
                // Guards against an empty list before position is used to index selectList
                // directly.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    // The case labels treat 1 as image, 2 as video and 3 as audio; any other value
                    // does nothing.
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
        initPopMenu();
    }

    private void initPopMenu() {
        // Menu for the price mode; item position 0 means negotiable and any other position means
        // an approximate price.
        mDropPopMenu = new DropPopMenu(this);
        mDropPopMenu.setTriangleIndicatorViewColor(R.color.black);
        mDropPopMenu.setBackgroundColor(R.color.black);
        mDropPopMenu.setOnItemClickListener(new DropPopMenu.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem) {
                // Position 0 shows the negotiable label and hides the price input; otherwise the
                // input is shown so an amount can be typed.
                if (position == 0) {
                    type = 0;
                    mTvType.setText(getResources().getString(R.string.discuss));
                    mTvPriceDiscuss.setVisibility(View.VISIBLE);
                    mEtPrice.setVisibility(View.GONE);
                } else {
                    type = 1;
                    mTvType.setText(getResources().getString(R.string.left_right));
                    mTvPriceDiscuss.setVisibility(View.GONE);
                    mEtPrice.setVisibility(View.VISIBLE);
                }
            }
        });
        mDropPopMenu.setMenuList(getMenuList());
    }

    /**
     * Item order matters, because onItemClick switches on position and not on the MenuItem ids 1
     * and 2.
     */
    private List<MenuItem> getMenuList() {
        List<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem(1, "面议"));
        list.add(new MenuItem(2, "左右"));
        return list;
    }

    /**
     * 图片、地址及服务类型回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    break;
                case CODE_RESULT_REQUEST:
                    // Hides the select-address prompt once an address comes back; addressId is
                    // what the publish check and the request use.
                    mTvSelectAddress.setVisibility(View.GONE);
                    addressId = data.getStringExtra("id");
                    mTvName.setText(data.getStringExtra("name") + "  " + data.getStringExtra("phone"));
                    // The region and detail parts are joined with no separator.
                    mTvAddress.setText(data.getStringExtra("address") + data.getStringExtra("detailAddress"));
                    break;
                case CODE_TYPE_REQUEST:
                    sub_id = data.getStringExtra("sub_id");
                    mTvServiceType.setText(data.getStringExtra("name"));
                    // Black text marks the field as filled in.
                    mTvServiceType.setTextColor(getResources().getColor(R.color.black));
                    break;
            }
        }
    }

    /**
     * 添加图片
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {

        @Override
        public void onAddPicClick() {
            // Opens the gallery for images only, with 1 to maxSelectNum picks, the camera allowed
            // and compression on. The current selection is passed in so it stays ticked, and the
            // result returns under CHOOSE_REQUEST.
            PictureSelector.create(mContext)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_white_style)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .compress(true)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .selectionMedia(selectList)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    private void showTimePickerView() {
        // On confirm only the date part is shown in black, formatted by mFormat; publish later
        // reads this text as service_time.
        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                mTvServiceDate.setTextColor(getResources().getColor(R.color.black));
                mTvServiceDate.setText(mFormat.format(date));
            }
        }).setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.confirm))
                .setContentSize(18)
                .setTitleSize(18)
                .setTitleText(getResources().getString(R.string.end_time))
                .setTitleColor(getResources().getColor(R.color.black))
                .setSubmitColor(getResources().getColor(R.color.purple))
                .setCancelColor(getResources().getColor(R.color.purple))
                .setType(timeType)
                .build();
        timePickerView.show();
    }

    private PopupWindowSelectTime popupWindowSelectTime;

    private void showTimeSelectDialog() {
        // A new popup is built each time and wired to itemsOnClick; the semi-transparent black
        // background dims the screen behind it.
        popupWindowSelectTime = new PopupWindowSelectTime(this, itemsOnClick);
        //实例化ColorDrawable类
        ColorDrawable cd = new ColorDrawable(0x55000000);
        popupWindowSelectTime.setBackgroundDrawable(cd);
        popupWindowSelectTime.showAtLocation(getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0);
    }

    /**
     * Dismisses only when the popup exists, is showing and the activity is not finishing; any
     * exception is printed, not thrown.
     */
    public void dismissPopupWindow() {
        try {
            if (popupWindowSelectTime != null && popupWindowSelectTime.isShowing() && (!this.isFinishing())) {
                popupWindowSelectTime.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row id maps to a fixed one-hour slot string, which is sent as between; there is
            // no 12:00-13:00 row.
            switch (v.getId()) {
                case R.id.tvCancel:
                    dismissPopupWindow();
                    break;
                case R.id.llTime1:
                    selectTime("8:00-9:00");
                    break;
                case R.id.llTime2:
                    selectTime("09:00-10:00");
                    break;
                case R.id.llTime3:
                    selectTime("10:00-11:00");
                    break;
                case R.id.llTime4:
                    selectTime("11:00-12:00");
                    break;
                case R.id.llTime5:
                    selectTime("13:00-14:00");
                    break;
                case R.id.llTime6:
                    selectTime("14:00-15:00");
                    break;
                case R.id.llTime7:
                    selectTime("15:00-16:00");
                    break;
                case R.id.llTime8:
                    selectTime("16:00-17:00");
                    break;
                case R.id.llTime9:
                    selectTime("17:00-18:00");
                    break;
            }
        }
    };

    /**
     * Shows the slot in black, then closes the popup.
     */
    public void selectTime(String time) {
        mTvServiceTime.setTextColor(getResources().getColor(R.color.black));
        mTvServiceTime.setText(time);
        dismissPopupWindow();
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        // Back finishes the activity; false is returned for every key.
        return false;
    }

    private String describe;
    private String date;
    private String time;

    @Event({R.id.rlAddress, R.id.rlServiceType, R.id.rlServiceDate, R.id.rlServiceTime, R.id.llType, R.id.llBack, R.id.llBroadcast})
    private void clickEvent(View v) {
        // Taps that CheckDoubleClickUtil reports as rapid repeats are ignored, so a child screen
        // or a request is not started twice.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.rlAddress:
                    Intent intent = new Intent(this, ServiceAddressListActivity.class);
                    startActivityForResult(intent, CODE_RESULT_REQUEST);
                    break;
                case R.id.rlServiceType://选择服务类型
                    Intent intent1 = new Intent(this, SelectServiceTypeActivity.class);
                    startActivityForResult(intent1, CODE_TYPE_REQUEST);
                    break;
                case R.id.rlServiceDate://服务日期
                    showTimePickerView();
                    break;
                case R.id.rlServiceTime://上门时间
                    showTimeSelectDialog();
                    break;
                case R.id.llType:
                    mDropPopMenu.show(mLlType);
                    break;
                case R.id.llBroadcast://确认发布通知
                    // Copied into fields so broadcastNeed can read them.
                    describe = mEtDescription.getText().toString();
                    date = mTvServiceDate.getText().toString();
                    time = mTvServiceTime.getText().toString();
                    if (type == 1) price = mEtPrice.getText().toString();
                    // Checks run in the order description, date, time, address; the first blank
                    // one shows its toast and stops. The request is sent only if the network check
                    // also passes.
                    if (StringUtil.isBlank(describe)) {
                        showToast(getResources().getString(R.string.describe_need));
                    } else if (StringUtil.isBlank(date)) {
                        showToast(getResources().getString(R.string.select_service_date));
                    } else if (StringUtil.isBlank(time)) {
                        showToast(getResources().getString(R.string.select_door_time));
                    } else if (StringUtil.isBlank(addressId)) {
                        showToast(getResources().getString(R.string.please_select_address));
                    } else if (isNetworkAvaliable(this)) {
                        broadcastNeed();
                    }
                    break;
                case R.id.llBack://返回
                    backEvent();
                    break;
            }
        }
    }

    /**
     * Stays empty until an address result arrives, so until then publishing stops at the address
     * toast.
     */
    private String addressId = "";

    private void broadcastNeed() {
        try {
            // A fresh random string and timestamp are made for each request; both are sent and
            // also go into the signature.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "require.create");
            params.addBodyParameter("sub_id", sub_id);
            params.addBodyParameter("address_id", addressId);
            // Both branches send type; only mode 1 adds amount.
            if (type == 0) {
                params.addBodyParameter("type", type + "");
            } else {
                params.addBodyParameter("type", type + "");
                params.addBodyParameter("amount", price);
            }
            params.addBodyParameter("remark", describe);
            params.addBodyParameter("service_time", date);
            params.addBodyParameter("between", time);
            // Each image is attached as a file part named image0, image1, image2 in selection
            // order.
            if (selectList.size() > 0) {
                for (int i = 0, size = selectList.size(); i < size; i++) {
                    params.addBodyParameter("image" + i, new File(selectList.get(i).getPath()));
                }
            }
            // sign is the MD5 of a fixed prefix followed by the method name, the random string and
            // the timestamp, so it must use the same values added above.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_SIGN_SECRET" + "require.create" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 1 means success; any other code shows the server's msg text.
                        if (jsonObject.optInt("code") == 1) {
                            // Opens the need hall, finishes this screen, then asks the application
                            // to finish all the activities it tracks.
                            Intent intent = new Intent(mContext, NeedHallActivity.class);
                            startActivity(intent);
                            finish();
                            YanglaobangApplication.getInstance().finishAllActivity();
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Failures are logged and shown as a generic network error toast.
                    ex.printStackTrace();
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
