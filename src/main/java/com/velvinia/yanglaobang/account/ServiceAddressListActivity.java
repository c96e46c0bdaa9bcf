/*
 * Lists the user's service addresses from the server. When the screen is opened with no extras, it
 * returns the tapped address to the caller. getData posts a signed "user.address.list" request. On
 * a non-empty result it replaces mAddressList with freshly parsed AddressModel entries and
 * rebuilds the adapter through initRecyclerView. The title-bar tip opens AddressEditActivity for a
 * result. When that returns RESULT_OK and a network is available, the list is cleared and
 * reloaded. Item taps read mAddressList at the tapped position, so the field and the adapter's
 * list must be the same object.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.AddressAdapter;
import com.velvinia.yanglaobang.model.AddressModel;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ServiceAddressListActivity extends BaseActivity {
    @ViewInject(R.id.rvAddressList)
    private RecyclerView mRvAddressList;
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvTip)
    private TextView mTvTip;
    private AddressAdapter adapter;
    /**
     * This list is replaced by a new object on each non-empty response. Before a reload it is
     * cleared in place, so the adapter still holding it sees it emptied.
     */
    private List<AddressModel> mAddressList = new ArrayList<AddressModel>();
    private Context mContext;
    /**
     * Request code for the address editor. onActivityResult reloads only for this code together
     * with RESULT_OK.
     */
    public static final int CODE_RESULT_REQUEST = 0xa2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_address_list);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.my_service_address));
        // The tip view in the title bar serves as the add-address button handled in clickEvent.
        mTvTip.setVisibility(View.VISIBLE);
        mTvTip.setText(getResources().getString(R.string.add_address));
        // Unlike the reload in onActivityResult, this first load is not gated on network
        // availability.
        getData();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvAddressList.setLayoutManager(linearLayoutManager);
        adapter = new AddressAdapter(this, mAddressList);
        adapter.setOnItemClickListener(new AddressAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Intent intent = getIntent();
                // only hand back an address when the caller passed no extras
                if (intent.getExtras() != null) {
                    return;
                }
                // Fields map from the JSON keys parsed in getData: phone comes from "mobile" and
                // detailAddress from "house_num".
                intent.putExtra("name", mAddressList.get(position).getName());
                intent.putExtra("phone", mAddressList.get(position).getPhone());
                intent.putExtra("city", mAddressList.get(position).getCity());
                intent.putExtra("detailAddress", mAddressList.get(position).getDetailAddress());
                intent.putExtra("address", mAddressList.get(position).getAddress());
                intent.putExtra("id", mAddressList.get(position).getId());
                setResult(RESULT_OK, intent);
                finish();
            }

        });
        mRvAddressList.setAdapter(adapter);
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result. Returning false reports the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event(value = {R.id.llBack, R.id.tvTip})
    private void clickEvent(View view) {
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.tvTip:
                // Opens the address editor. A RESULT_OK from it triggers the reload in
                // onActivityResult.
                Intent intent = new Intent(ServiceAddressListActivity.this, AddressEditActivity.class);
                startActivityForResult(intent, CODE_RESULT_REQUEST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Any other result code or request code is ignored, so cancelling the editor leaves
            // the current list untouched.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case CODE_RESULT_REQUEST:
                        if (CommonMethod.isNetworkAvaliable(this)) {
                            // Clearing in place empties the list the current adapter holds. If the
                            // new response has no addresses, the notifyDataSetChanged branch in
                            // getData then shows an empty list instead of stale rows.
                            if (mAddressList.size() > 0) {
                                mAddressList.clear();
                            }
                            getData();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getData() {
        try {
            // The same random string and timestamp are sent in the body and folded into the
            // signature, so both must come from this single pair of calls.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.address.list");
            // request signature: md5 over secret, method, nonce and timestamp
            String signString = "YOUR_API_SECRET" + "user.address.list" + randomString + timestamp;
            params.addBodyParameter("sign", CommonMethod.md5(signString));
            x.http().request(HttpMethod.POST, params, new CommonCallback<String>() {

                // Cancellation, errors and completion are ignored, so a failed load leaves
                // whatever the list already shows and gives no message.
                @Override
                public void onCancelled(CancelledException arg0) {
                }

                @Override
                public void onError(Throwable arg0, boolean arg1) {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String responseString) {
                    try {
                        JSONObject obj = new JSONObject(responseString);
                        // Only code 1 is success. Any other code shows the server's "msg" as a
                        // toast and leaves the list unchanged.
                        if (obj.optInt("code") == 1) {
                            obj = obj.optJSONObject("response_data");
                            // A null "list" changes nothing on screen.
                            if (!obj.isNull("list")) {
                                JSONArray jsonArray = obj.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    // A new list object is built here, so an existing adapter
                                    // would no longer see the data. That is why the adapter is
                                    // dropped and rebuilt right after the loop.
                                    mAddressList = new ArrayList<AddressModel>();
                                    int len = jsonArray.length();
                                    for (int i = 0; i < len; i++) {
                                        AddressModel addressModel = new AddressModel();
                                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                                        addressModel.setId(jsonObject.optString("id"));
                                        addressModel.setAddress(jsonObject.optString("address"));
                                        addressModel.setDetailAddress(jsonObject.optString("house_num"));
                                        addressModel.setName(jsonObject.optString("name"));
                                        addressModel.setPhone(jsonObject.optString("mobile"));
                                        addressModel.setCity(jsonObject.optString("city"));
                                        addressModel.setLat(jsonObject.optString("lat"));
                                        addressModel.setLng(jsonObject.optString("lng"));
                                        mAddressList.add(addressModel);
                                    }
                                    adapter = null;
                                    initRecyclerView();
                                } else {
                                    // An empty "list" leaves mAddressList as it is and only
                                    // refreshes an existing adapter. This matters after
                                    // onActivityResult has cleared it.
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else {
                            showToast(obj.optString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
