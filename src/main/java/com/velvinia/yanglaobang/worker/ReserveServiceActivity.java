/*
 * Collects the details of a service booking and creates the order. The service name, price, unit,
 * service_id and sub_id come in as intent extras. The user picks an address from the address list
 * screen, a date from a year-month-day picker and a visit time slot from a popup, stored in
 * addressId, date and time. Submit checks these in that order, then the network, and posts a
 * signed user.order.create request; on success it opens PayActivity with the new order number and
 * closes itself.
 */
package com.velvinia.yanglaobang.worker;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.PopupWindowSelectTime;
import com.velvinia.yanglaobang.account.ServiceAddressListActivity;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 预约服务：选择服务地址、日期、上门时间，填写备注，下单后去支付
 */
public class ReserveServiceActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvService)
    private TextView mTvService;
    @ViewInject(R.id.tvPrice)
    private TextView mTvPrice;
    @ViewInject(R.id.tvSelectAddress)
    private TextView mTvSelectAddress;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.tvServiceDate)
    private TextView mTvServiceDate;
    @ViewInject(R.id.tvServiceTime)
    private TextView mTvServiceTime;
    @ViewInject(R.id.etRemark)
    private EditText mEtRemark;
    /**
     * Request code for the address list screen, matched in onActivityResult.
     */
    private static final int CODE_RESULT_REQUEST = 161;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Picker column switches: year, month and day shown; hour, minute and second hidden.
     */
    private boolean[] timeType = new boolean[]{true, true, true, false, false, false};
    /**
     * Replaced each time the time popup opens; itemsOnClick dismisses whichever one is current.
     */
    private PopupWindowSelectTime popupWindowSelectTime;
    /**
     * Empty until chosen; submit rejects a blank value in any of these three.
     */
    private String addressId = "";
    private String date = "";
    private String time = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_service);
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(R.string.reserve_service_title));
        mTvService.setText(getIntent().getStringExtra("service"));
        // Price and unit are joined into one label; for example, price "50" and unit "hour" read
        // 价格：50元/hour.
        mTvPrice.setText("价格：" + getIntent().getStringExtra("price") + "元/" + getIntent().getStringExtra("unit"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result for another request code, leaves the previous address in
        // place.
        if (requestCode == CODE_RESULT_REQUEST && resultCode == RESULT_OK && data != null) {
            // Hides the select-address prompt once an address exists; this screen never shows it
            // again.
            mTvSelectAddress.setVisibility(View.GONE);
            // This id is what createOrder sends as address_id; the name, phone and address are
            // only displayed.
            addressId = data.getStringExtra("id");
            mTvName.setText(data.getStringExtra("name") + "  " + data.getStringExtra("phone"));
            mTvAddress.setText(data.getStringExtra("address") + data.getStringExtra("detailAddress"));
        }
    }

    private void showTimePickerView() {
        TimePickerView timePickerView = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date d, View v) {
                // Stored as yyyy-MM-dd, the same string sent as service_time, and the label turns
                // black to show a date is chosen.
                date = mFormat.format(d);
                mTvServiceDate.setTextColor(getResources().getColor(R.color.black));
                mTvServiceDate.setText(date);
            }
        }).setCancelText(getResources().getString(R.string.cancel))
                .setSubmitText(getResources().getString(R.string.confirm))
                .setTitleText(getResources().getString(R.string.select_service_date))
                .setTitleColor(getResources().getColor(R.color.black))
                .setSubmitColor(getResources().getColor(R.color.purple))
                .setCancelColor(getResources().getColor(R.color.purple))
                .setType(timeType)
                .build();
        timePickerView.show();
    }

    private void showTimeSelectDialog() {
        popupWindowSelectTime = new PopupWindowSelectTime(this, itemsOnClick);
        // Translucent dark backdrop behind the popup contents.
        popupWindowSelectTime.setBackgroundDrawable(new ColorDrawable(0x55000000));
        // Anchored on the decor view so the popup covers the whole window.
        popupWindowSelectTime.showAtLocation(getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0);
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every clicked row other than cancel must be a ViewGroup whose first child is the
            // slot's TextView; that text becomes the chosen time, and any click closes the popup.
            if (v.getId() != R.id.tvCancel) selectTime(((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString());
            popupWindowSelectTime.dismiss();
        }
    };

    private void selectTime(String between) {
        // Sent as typed in the between field.
        time = between;
        mTvServiceTime.setTextColor(getResources().getColor(R.color.black));
        mTvServiceTime.setText(time);
    }

    private void backEvent() {
        // Leaves without a result, and nothing entered is kept.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event({R.id.llBack, R.id.rlAddress, R.id.rlServiceDate, R.id.rlServiceTime, R.id.btnSubmit})
    private void clickEvent(View v) {
        // Repeated taps are dropped, so a double tap on submit sends only one order.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.rlAddress://服务地址
                // The chosen address comes back in onActivityResult under code 161.
                startActivityForResult(new Intent(this, ServiceAddressListActivity.class), CODE_RESULT_REQUEST);
                break;
            case R.id.rlServiceDate://服务日期
                showTimePickerView();
                break;
            case R.id.rlServiceTime://上门时间
                showTimeSelectDialog();
                break;
            case R.id.btnSubmit://提交订单
                // The checks run in order and only the first missing field is reported; with all
                // three present, the order is sent only when isNetworkAvaliable passes.
                if (StringUtil.isBlank(addressId)) {
                    showToast(getResources().getString(R.string.please_select_address));
                } else if (StringUtil.isBlank(date)) {
                    showToast(getResources().getString(R.string.select_service_date));
                } else if (StringUtil.isBlank(time)) {
                    showToast(getResources().getString(R.string.select_door_time));
                } else if (isNetworkAvaliable(this)) {
                    createOrder();
                }
                break;
        }
    }

    /**
     * 下单，成功后去支付
     */
    private void createOrder() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            // getParams already adds the saved token when one exists.
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.order.create");
            // service_id and sub_id pass straight from the launching intent.
            params.addBodyParameter("service_id", getIntent().getStringExtra("service_id"));
            params.addBodyParameter("sub_id", getIntent().getStringExtra("sub_id"));
            params.addBodyParameter("address_id", addressId);
            params.addBodyParameter("service_time", date);
            params.addBodyParameter("between", time);
            // The remark may be empty; it is sent as typed.
            params.addBodyParameter("remark", mEtRemark.getText().toString());
            // Signed the same way as the pay request, with this call's method name.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.order.create" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            Intent intent = new Intent(ReserveServiceActivity.this, PayActivity.class);
                            // Hands the new order number to the pay screen under the key it reads.
                            intent.putExtra("order_sn", jsonObject.optJSONObject("response_data").optString("order_sn"));
                            startActivity(intent);
                            // Because this form closes here, back from the pay screen goes past it
                            // rather than to it.
                            finish();
                        } else {
                            // On failure the form stays open with the server message, so the user
                            // can correct it and submit again.
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network errors are only logged, and the form stays as it was.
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
}
