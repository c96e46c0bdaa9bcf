/*
 * Form for one service address, used both to add and to edit. A blank "id" extra means add;
 * otherwise the title changes and the fields are prefilled from the extras. The location is never
 * typed. Tapping the address row opens AddressSelectActivity, and its result fills address, city,
 * lat and lng. Save checks the fields in order, then posts a signed add or edit request, and on
 * success finishes with RESULT_OK.
 */
package com.velvinia.yanglaobang.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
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

/**
 * 新增或编辑服务地址（编辑时由 AddressAdapter 传入 id 等）
 */
public class AddressEditActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.etName)
    private EditText mEtName;
    @ViewInject(R.id.etPhone)
    private EditText mEtPhone;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.etDetailAddress)
    private EditText mEtDetailAddress;
    /**
     * Only a result carrying this request code, RESULT_OK and non-null data updates the location
     * fields.
     */
    private static final int REQUEST_CODE_PICK_ADDRESS = 0;
    /**
     * id decides add versus edit in both onCreate and saveAddress. city, address, lat and lng hold
     * the chosen location as strings and are sent as they are.
     */
    private String id;
    private String city;
    private String address;
    private String lat;
    private String lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        x.view().inject(this);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        if (StringUtil.isBlank(id)) {
            mTvTitle.setText(getResources().getString(R.string.add_address));
        } else {
            mTvTitle.setText(getResources().getString(R.string.edit_address_title));
            // In edit mode the stored location comes from the extras. Saving without picking a new
            // place sends the old city, address and coordinates again.
            city = intent.getStringExtra("city");
            address = intent.getStringExtra("address");
            lat = intent.getStringExtra("lat");
            lng = intent.getStringExtra("lng");
            mEtName.setText(intent.getStringExtra("name"));
            mEtPhone.setText(intent.getStringExtra("phone"));
            mTvAddress.setText(address);
            mEtDetailAddress.setText(intent.getStringExtra("detailAddress"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, such as leaving it with the back key, keeps the previous location.
        if (requestCode == REQUEST_CODE_PICK_ADDRESS && resultCode == RESULT_OK && data != null) {
            // The picker returns the place name under "name", and that name becomes the address
            // shown and sent.
            address = data.getStringExtra("name");
            city = data.getStringExtra("city");
            lat = data.getStringExtra("lat");
            lng = data.getStringExtra("lng");
            mTvAddress.setText(address);
        }
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event({R.id.llBack, R.id.rlAddress, R.id.btnSave})
    private void clickEvent(View view) {
        // Taps that CheckDoubleClickUtil reports as repeats are ignored for all three views before
        // any case runs.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.rlAddress://选择地址
                startActivityForResult(new Intent(this, AddressSelectActivity.class), REQUEST_CODE_PICK_ADDRESS);
                break;
            case R.id.btnSave://保存
                // The checks run in a fixed order and only the first failure is shown: name,
                // phone, picked address, then house number. For example, a filled name with a
                // blank phone shows only the phone prompt. The address check tests the picked
                // value, not the text view.
                if (StringUtil.isBlank(mEtName.getText().toString())) {
                    showToast(getResources().getString(R.string.input_name));
                } else if (StringUtil.isBlank(mEtPhone.getText().toString())) {
                    showToast(getResources().getString(R.string.input_phone));
                } else if (StringUtil.isBlank(address)) {
                    showToast(getResources().getString(R.string.please_select_address));
                } else if (StringUtil.isBlank(mEtDetailAddress.getText().toString())) {
                    showToast(getResources().getString(R.string.input_building_number));
                } else if (isNetworkAvaliable(this)) {
                    saveAddress();
                }
                break;
        }
    }

    /**
     * 保存地址：无 id 为新增，有 id 为编辑
     */
    private void saveAddress() {
        try {
            // The method name selects the server action and is also part of the sign, so the two
            // always use the same string.
            String method = StringUtil.isBlank(id) ? "user.address.add" : "user.address.edit";
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", method);
            // The id field is sent only when editing.
            if (!StringUtil.isBlank(id)) {
                params.addBodyParameter("id", id);
            }
            params.addBodyParameter("name", mEtName.getText().toString());
            params.addBodyParameter("mobile", mEtPhone.getText().toString());
            params.addBodyParameter("city", city);
            params.addBodyParameter("address", address);
            params.addBodyParameter("house_num", mEtDetailAddress.getText().toString());
            params.addBodyParameter("lat", lat);
            params.addBodyParameter("lng", lng);
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + method + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            // RESULT_OK lets the calling page know the address was saved before
                            // this page closes.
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
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network failure is only logged, and the page stays open with its inputs.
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
