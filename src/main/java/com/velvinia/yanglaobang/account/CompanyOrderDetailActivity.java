/*
 * Shows one service order handed over by the launching screen and lets the user refuse or accept
 * it while it is still open. onCreate binds the views, reads the OrderModel extra and calls
 * initView, which fills the labels and shows the action buttons only for status "2". Either button
 * opens a confirmation dialog kept in the shared alert field. Confirming posts a signed request,
 * and a response code of 1 returns RESULT_OK with an index extra to the caller and closes the
 * screen.
 */
package com.velvinia.yanglaobang.account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.OrderModel;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CompanyOrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.companyLayout)
    private LinearLayout mCompanyLayout;
    @ViewInject(R.id.tvService)
    private TextView mTvService;
    @ViewInject(R.id.tvOrderNumber)
    private TextView mTvOrderNumber;
    @ViewInject(R.id.tvServiceTime)
    private TextView mTvServiceTime;
    @ViewInject(R.id.tvReserveTime)
    private TextView mTvReserveTime;
    @ViewInject(R.id.tvPrice)
    private TextView mTvPrice;
    @ViewInject(R.id.tvCash)
    private TextView mTvCash;
    @ViewInject(R.id.btnCancel)
    private Button mBtnCancel;
    @ViewInject(R.id.btnPay)
    private Button mBtnPay;
    @ViewInject(R.id.llButton)
    private LinearLayout mLlButton;
    @ViewInject(R.id.workerLayout)
    private LinearLayout mWorkerLayout;
    @ViewInject(R.id.tvUserName)
    private TextView mTvUserName;
    @ViewInject(R.id.tvUserPhone)
    private TextView mTvUserPhone;
    @ViewInject(R.id.tvUserAssess)
    private TextView mTvUserAssess;

    private Context context;
    /**
     * The dialog currently open. Both dialog methods assign it, and their button handlers set it
     * to null after dismissing, so the null check prevents a second dismiss.
     */
    private AlertDialog alert;
    private OrderModel orderModel;
    /**
     * Applied to the broadcast time, so the order time is shown to the minute.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Injection must run after setContentView so the @ViewInject fields and the @Event handler
        // bind to views of that layout; before it every view field is null.
        x.view().inject(this);

        context = this;

        mTvTitle.setText(getResources().getString(R.string.order_detail));

        if (getIntent() != null) {
            Bundle bun = getIntent().getExtras();

            if (bun != null) {
                // The order comes from the "orderModel" serializable extra. With no extras it
                // stays null, and the first getter call in initView throws into its catch.
                orderModel = (OrderModel) getIntent().getSerializableExtra("orderModel");
            }
        }

        // Worker and company sections are always hidden; only the user name, phone and address
        // block below is filled.
        mWorkerLayout.setVisibility(View.GONE);
        mCompanyLayout.setVisibility(View.GONE);

        initView();
    }

    private void initView() {
        try {
            mTvService.setText("服务项目：" + orderModel.getService());
            mTvOrderNumber.setText("订单号：" + orderModel.getOrderNumber());
            mTvServiceTime.setText("服务时间：" + orderModel.getServiceDate() + " " + orderModel.getServiceTime());
            // The broadcast time is a string of seconds, and appending "000" makes it milliseconds
            // for Date. For example, "1000" becomes 1000000 ms. A non-numeric value throws
            // NumberFormatException, which the catch handles, and the labels after this line stay
            // unset.
            mTvReserveTime.setText("下单时间：" + mFormat.format(new Date(Long.parseLong(orderModel.getBroadcastTime() + "000"))));
            // Order type "0" shows a budget line, where price type "2" prints a negotiable label
            // instead of a number; any other type shows price per unit.
            if (orderModel.getOrderType().equals("0")) {

                if (orderModel.getPriceType().equals("2")) {
                    mTvPrice.setText("预算：面议");
                } else {
                    mTvPrice.setText("预算：" + orderModel.getPrice() + "元");
                }
            } else {
                mTvPrice.setText("价格：" + orderModel.getPrice() + "元/" + orderModel.getUnit());
            }
            // Cash status "1" shows a held deposit of 20; any other value shows it as returned.
            if (orderModel.getCash_status().equals("1")) {
                mTvCash.setText("订单押金：20元");
            } else {
                mTvCash.setText("订单押金：已退还");
            }

            // Only status "2" gets the two actions. The cancel button is relabelled refuse and the
            // pay button accept; for other statuses the whole button row is hidden.
            if (orderModel.getStatus().equals("2")) {
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnCancel.setText(getString(R.string.refuse_order));
                mBtnPay.setVisibility(View.VISIBLE);
                mBtnPay.setText(getString(R.string.accept_order));
            } else {
                mLlButton.setVisibility(View.GONE);
            }

            mTvUserName.setText("姓名：" + orderModel.getName());
            mTvUserPhone.setText("联系方式：" + orderModel.getPhone());
            mTvUserAssess.setText("地址：" + orderModel.getAddress());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED rather than an
     * index.
     */
    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.backEvent();
        }
        return false;
    }


    @Event(value = {R.id.llBack, R.id.btnCancel, R.id.btnPay})
    private void clickEvent(View sourceView) {
        // Clicks for which isDoubleClick reports true are dropped, so rapid repeated taps do not
        // open two dialogs or send two requests.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (sourceView.getId()) {
                case R.id.llBack:
                    this.backEvent();
                    break;
                case R.id.btnCancel:
                    // Both actions pass the order number from orderModel; the dialog methods
                    // capture it as final for their listeners.
                    refuseOrderDialog(orderModel.getOrderNumber());
                    break;
                case R.id.btnPay:
                    acceptOrderDialog(orderModel.getOrderNumber());
                    break;
            }
        }
    }

    /**
     * Builds a confirmation dialog whose OK button dismisses it and calls refuseOrder, while its
     * cancel button only dismisses. Nothing is shown once the activity is finishing.
     */
    public void refuseOrderDialog(final String order_sn) {
        try {
            if (!this.isFinishing()) {
                alert = new AlertDialog.Builder(this,R.style.fullScreenDialog)
                        .create();
                // show() must precede setContentView on the window, because AlertDialog installs
                // its own layout when first shown and would replace a layout set earlier.
                alert.show();
                // Outside touches are ignored, so only the two buttons close the dialog.
                alert.setCanceledOnTouchOutside(false);
                CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
                // Reuses a shared two-button layout; only the tvTip text differs between refuse
                // and accept.
                alert.getWindow().setContentView(
                        R.layout.loginout_account_dialog);

                Button btnOK = (Button) alert.getWindow().findViewById(
                        R.id.btnOk);

                TextView tvTip = (TextView) alert.getWindow().findViewById(R.id.tvTip);
                tvTip.setText(getString(R.string.refuse_order_tip));
                Button btnCancel = (Button) alert.getWindow().findViewById(
                        R.id.btnCancel);

                btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Skips dismissing once the activity is finishing or when no dialog is
                        // recorded; null then marks that none is open.
                        if (!CompanyOrderDetailActivity.this.isFinishing()
                                && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }

                        // The request is sent whether or not the dismiss above ran.
                        refuseOrder(order_sn);
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!CompanyOrderDetailActivity.this.isFinishing()
                                && alert != null) {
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

    /**
     * Same dialog as refuseOrderDialog, with the accept tip and a confirm action that calls
     * acceptOrder.
     */
    public void acceptOrderDialog(final String order_sn) {
        try {
            if (!this.isFinishing()) {
                alert = new AlertDialog.Builder(this,R.style.fullScreenDialog)
                        .create();
                alert.show();
                alert.setCanceledOnTouchOutside(false);
                CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
                alert.getWindow().setContentView(
                        R.layout.loginout_account_dialog);

                Button btnOK = (Button) alert.getWindow().findViewById(
                        R.id.btnOk);

                TextView tvTip = (TextView) alert.getWindow().findViewById(R.id.tvTip);
                tvTip.setText(getString(R.string.accept_order_tip));
                Button btnCancel = (Button) alert.getWindow().findViewById(
                        R.id.btnCancel);

                btnOK.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!CompanyOrderDetailActivity.this.isFinishing()
                                && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }

                        acceptOrder(order_sn);
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!CompanyOrderDetailActivity.this.isFinishing()
                                && alert != null) {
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

    /**
     * Posts method service.order.reject for the given order number and, on success, returns index
     * 2 to the caller.
     */
    private void refuseOrder(String order_sn) {
        try {
            // The random string and timestamp are stored once so the same values go into both the
            // body parameters and the signature.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method",
                    "service.order.reject");
            params.addBodyParameter("order_sn", order_sn);
            // The signature is md5 of a fixed prefix followed by the method name, random string
            // and timestamp, in that order; order_sn is not part of it. The method text here must
            // match the "method" parameter, or the signature will not correspond to the request.
            params.addBodyParameter(
                    "sign",
                    CommonMethod
                            .md5("YOUR_APP_SECRET"
                                    + "service.order.reject" + randomString + timestamp));

            // The POST runs asynchronously, and only onSuccess acts. Cancel, error and finish do
            // nothing, so a failed request shows no message.
            x.http().request(HttpMethod.POST, params,
                    new Callback.CommonCallback<String>() {

                        public void onCancelled(CancelledException arg0) {
                        }

                        public void onError(Throwable arg0, boolean arg1) {

                        }

                        public void onFinished() {

                        }

                        public void onSuccess(String arg0) {
                            try {
                                JSONObject jsonObject = new JSONObject(arg0);
                                int code = jsonObject.optInt("code");
                                // Code 1 means success. Any other code, including a missing one
                                // that optInt turns into 0, shows the server's msg text instead.
                                if (code == 1) {
                                    showToast("您已拒绝此订单");

                                    // The index is written into this activity's own intent and
                                    // returned with it, so the caller can read it from the result
                                    // intent; accepting uses 1.
                                    getIntent().putExtra("index", 2);
                                    setResult(RESULT_OK, getIntent());
                                    finish();
                                } else {
                                    showToast(jsonObject.optString("msg"));
                                }

                            } catch (Exception e) {
                                // A response that is not valid JSON lands here and nothing is
                                // shown.
                                e.printStackTrace();
                            }
                        }

                    });
        } catch (Exception e) {
            // An exception while building the request is printed, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Same protocol as refuseOrder with method service.order.accept; on success it returns index
     * 1.
     */
    private void acceptOrder(String order_sn) {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method",
                    "service.order.accept");
            params.addBodyParameter("order_sn", order_sn);
            // Signed like the reject request, with "service.order.accept" in the method position.
            params.addBodyParameter(
                    "sign",
                    CommonMethod
                            .md5("YOUR_APP_SECRET"
                                    + "service.order.accept" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params,
                    new Callback.CommonCallback<String>() {

                        public void onCancelled(CancelledException arg0) {
                        }

                        public void onError(Throwable arg0, boolean arg1) {

                        }

                        public void onFinished() {

                        }

                        public void onSuccess(String arg0) {
                            try {
                                JSONObject jsonObject = new JSONObject(arg0);
                                // Code 1 means accepted; other codes, including the 0 that optInt
                                // yields for a missing code, show the server's msg.
                                int code = jsonObject.optInt("code");
                                if (code == 1) {
                                    showToast("您已接受此订单");

                                    // Index 1 goes back with RESULT_OK, where a refusal sends 2.
                                    getIntent().putExtra("index", 1);
                                    setResult(RESULT_OK, getIntent());
                                    finish();
                                } else {
                                    showToast(jsonObject.optString("msg"));
                                }

                            } catch (Exception e) {
                                // Non-JSON responses are only printed.
                                e.printStackTrace();
                            }
                        }

                    });
        } catch (Exception e) {
            // Failures before the request is queued are printed, and no request goes out.
            e.printStackTrace();
        }
    }
}
