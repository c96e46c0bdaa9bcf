/*
 * Builds the personal "mine" tab: a profile header, balances, a bottom navigation bar, and rows
 * leading to settle-in, certification, broadcast and other account screens. onCreate highlights
 * the mine tab and, when the network is available, fires two independent signed POSTs. "user.info"
 * fills the name, login time, avatar, role and status and shows or hides rows. "user.account"
 * fills the free and frozen balances. The click handlers read the shared role and status fields,
 * which stay null until user.info succeeds. Returning with RESULT_OK from settings or a settle-in
 * screen fetches user info again.
 */
package com.velvinia.yanglaobang.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.company.CompanyActivity;
import com.velvinia.yanglaobang.home.CompanySettleInActivity;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.home.WorkerSettleInActivity;
import com.velvinia.yanglaobang.need.NeedHallActivity;
import com.velvinia.yanglaobang.ui.RoundImageView;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.StringUtil;
import com.velvinia.yanglaobang.worker.WorkerActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MineActivity extends BaseActivity {
    /**
     * Request code for the company and worker settle-in screens; an OK result from either reloads
     * user info.
     */
    public static final int CODE_RESULT_REQUEST = 65;
    /**
     * Request code for the settings screen, which receives the current nickname and avatar URL.
     */
    private static final int REQUEST_CODE_UPDATE_INFORMATION = 0;

    private Context context;
    @ViewInject(R.id.ivHead)
    private RoundImageView mIvHead;
    @ViewInject(R.id.tvName)
    private TextView mTvName;
    @ViewInject(R.id.tvLoginTime)
    private TextView mTvLoginTime;
    @ViewInject(R.id.tvFreezeBalance)
    private TextView mTvFreezeBalance;
    @ViewInject(R.id.tvFreeBalance)
    private TextView mTvFreeBalance;
    @ViewInject(R.id.ivCompany)
    private ImageView mIvCompany;
    @ViewInject(R.id.tvCompany)
    private TextView mTvCompany;
    @ViewInject(R.id.ivWorker)
    private ImageView mIvWorker;
    @ViewInject(R.id.tvWorker)
    private TextView mTvWorker;

    @ViewInject(R.id.ivNeedHall)
    private ImageView mIvNeedHall;
    @ViewInject(R.id.tvNeedHall)
    private TextView mTvNeedHall;
    @ViewInject(R.id.ivHome)
    private ImageView mIvHome;
    @ViewInject(R.id.tvHome)
    private TextView mTvHome;
    @ViewInject(R.id.ivMine)
    private ImageView mIvMine;
    @ViewInject(R.id.tvMine)
    private TextView mTvMine;
    @ViewInject(R.id.rlPersonCheck)
    private RelativeLayout mRlPersonCheck;
    @ViewInject(R.id.rlCompanyService)
    private RelativeLayout mRlCompanyService;

    /**
     * Stays empty until user.info returns a non-blank nickname, so settings opened before then
     * receives an empty string.
     */
    private String nickName = "";
    private String headUrl = "";
    /**
     * Default text for the balance fields, overwritten only by a successful user.account reply.
     */
    private String total_amount = "0.00";
    private String free_amount = "0.00";
    /**
     * The "service_type" from user.info. The handlers treat "0" as able to start either settle-in,
     * "1" with the worker paths, and any other value with the company paths.
     */
    private String role;
    /**
     * The "auth_status" from user.info. Across the handlers, "-1" and "0" allow applying again,
     * "1" means under review, and other values let the user through.
     */
    private String status;

    /**
     * Formats the login time saved by LoginActivity.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        x.view().inject(this);
        context = this;
        // Window.setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        // Only the mine entry gets the pressed icon and purple text; the other four tabs are reset
        // to their default icons and black text.
        mIvHome.setImageResource(R.drawable.home_default);
        mIvCompany.setImageResource(R.drawable.company_default);
        mIvNeedHall.setImageResource(R.drawable.need_default);
        mIvWorker.setImageResource(R.drawable.worker_default);
        mIvMine.setImageResource(R.drawable.mine_press);

        mTvHome.setTextColor(getResources().getColor(R.color.black));
        mTvCompany.setTextColor(getResources().getColor(R.color.black));
        mTvNeedHall.setTextColor(getResources().getColor(R.color.black));
        mTvWorker.setTextColor(getResources().getColor(R.color.black));
        mTvMine.setTextColor(getResources().getColor(R.color.purple));
        // Without a network neither request runs, so the header keeps its layout defaults and role
        // stays null.
        if (isNetworkAvaliable(this)) {
            getUserInformation();
            getAccountInformation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key hands the app to CommonMethod.backToBackstage instead of finishing this
            // tab.
            CommonMethod.backToBackstage(this);
        }
        return false;
    }

    @Event({R.id.ivSetting, R.id.ivMessage, R.id.llCompanyEnter, R.id.llWorkerEnter, R.id.llShare, R.id.llAccount,
            R.id.rlMyOrder, R.id.rlServiceAddress, R.id.rlPersonCheck, R.id.rlNeedBroadcast, R.id.rlCompanyService,
            R.id.rlComment, R.id.rlCustomer, R.id.rlAboutUs,
            R.id.llHome, R.id.llCompany, R.id.llNeedHall, R.id.llWorker})
    private void clickEvent(View view) {
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        Intent intent;
        switch (view.getId()) {
            case R.id.ivSetting:
                intent = new Intent(context, AccountSettingActivity.class);
                intent.putExtra("nickName", nickName);
                intent.putExtra("headUrl", headUrl);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_INFORMATION);
                break;
            case R.id.ivMessage:
                intent = new Intent(context, MyMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.llCompanyEnter:
                // role is null until user.info succeeds, so a tap before then does nothing.
                if (role == null)
                    break;
                // Trace: role "2" with status "1" shows the under-review toast, and role "2" with
                // status "2" opens CompanyEnterActivity. Role "0" always goes to the settle-in
                // form, and role "1" is refused.
                if (role.equals("0")) {
                    intent = new Intent(this, CompanySettleInActivity.class);
                    startActivityForResult(intent, CODE_RESULT_REQUEST);
                } else if (role.equals("1")) {
                    showToast("您已进行师傅入驻，无法再认证为商家");
                } else {
                    if (status.equals("-1") || status.equals("0")) {
                        intent = new Intent(this, CompanySettleInActivity.class);
                        startActivityForResult(intent, CODE_RESULT_REQUEST);
                    } else if (status.equals("1")) {
                        showToast("入驻审核中，请耐心等待");
                    } else {
                        intent = new Intent(context, CompanyEnterActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.llWorkerEnter:
                if (role == null)
                    break;
                // Mirrors the company case with the role branches swapped: "0" opens the form, "1"
                // follows the status ladder, and any other role is refused.
                if (role.equals("0")) {
                    intent = new Intent(this, WorkerSettleInActivity.class);
                    startActivityForResult(intent, CODE_RESULT_REQUEST);
                } else if (role.equals("1")) {
                    if (status.equals("-1") || status.equals("0")) {
                        intent = new Intent(this, WorkerSettleInActivity.class);
                        startActivityForResult(intent, CODE_RESULT_REQUEST);
                    } else if (status.equals("1")) {
                        showToast("入驻审核中，请耐心等待");
                    } else {
                        intent = new Intent(context, WorkerEnterActivity.class);
                        startActivity(intent);
                    }
                } else {
                    showToast("您已进行商家入驻，无法再认证为师傅");
                }
                break;
            case R.id.llShare:
                intent = new Intent(context, ShareProfitActivity.class);
                startActivity(intent);
                break;
            case R.id.llAccount:
                intent = new Intent(context, AccountBalanceActivity.class);
                startActivity(intent);
                break;
            case R.id.rlMyOrder:
                intent = new Intent(context, MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.rlServiceAddress:
                intent = new Intent(context, ServiceAddressListActivity.class);
                intent.putExtra("packname", context.getClass().getName());
                startActivity(intent);
                break;
            case R.id.rlPersonCheck:
                if (role == null)
                    break;
                // Only role "0" is handled, and a status outside "-1", "0" and "1" does nothing.
                // user.info also hides this row for role "0" with status "2".
                if (role.equals("0")) {
                    if (status.equals("0") || status.equals("-1")) {
                        intent = new Intent(context, PersonCheckActivity.class);
                        startActivity(intent);
                    } else if (status.equals("1")) {
                        showToast("认证审核中，请耐心等待");
                    }
                }
                break;
            case R.id.rlNeedBroadcast:
                if (role == null)
                    break;
                // All three role branches use the same status ladder and open the same broadcast
                // screen; only the refusal texts differ.
                if (role.equals("0")) {
                    if (status.equals("0") || status.equals("-1"))
                        showToast("请先完成实名认证");
                    else if (status.equals("1"))
                        showToast("认证审核中，请耐心等待");
                    else {
                        intent = new Intent(context, BroadcastNeedsActivity.class);
                        startActivity(intent);
                    }
                } else if (role.equals("1")) {
                    if (status.equals("0") || status.equals("-1"))
                        showToast("师傅入驻失败，请重新入驻");
                    else if (status.equals("1"))
                        showToast("师傅入驻审核中，请耐心等待");
                    else {
                        intent = new Intent(context, BroadcastNeedsActivity.class);
                        startActivity(intent);
                    }
                } else {
                    if (status.equals("0") || status.equals("-1"))
                        showToast("商家入驻失败，请重新入驻");
                    else if (status.equals("1"))
                        showToast("商家入驻审核中，请耐心等待");
                    else {
                        intent = new Intent(context, BroadcastNeedsActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rlCompanyService:
                // There is no role check here, because getUserInformation makes this row visible
                // only for role "2".
                if (status.equals("0") || status.equals("-1"))
                    showToast("商家入驻失败，请重新入驻");
                else if (status.equals("1")) {
                    showToast("商家入驻审核中，请耐心等待");
                } else {
                    intent = new Intent(context, CompanyServiceBroadcastActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlComment:
                intent = new Intent(context, MyCommentActivity.class);
                startActivity(intent);
                break;
            case R.id.rlCustomer:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "400-000-0000");
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.rlAboutUs:
                intent = new Intent(context, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.llHome:
                intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                // Passing zero for both animations makes the tab switch instant, and finish keeps
                // tab screens from piling up on the back stack. The same pattern repeats for each
                // bottom tab.
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.llCompany:
                intent = new Intent(this, CompanyActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.llNeedHall:
                intent = new Intent(this, NeedHallActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.llWorker:
                intent = new Intent(this, WorkerActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes trigger the same reload; the account balances are not fetched again.
        if (requestCode == REQUEST_CODE_UPDATE_INFORMATION && resultCode == RESULT_OK) {
            getUserInformation();
        } else if (requestCode == CODE_RESULT_REQUEST && resultCode == RESULT_OK) {
            getUserInformation();
        }
    }

    private void getUserInformation() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams requestParams = CommonMethod.getParams(Const.BASEURL);
            requestParams.addBodyParameter("random_str", randomString);
            requestParams.addBodyParameter("timestamp", timestamp);
            requestParams.addBodyParameter("method", "user.info");
            // Same sign scheme as the login request, with "user.info" as the method name.
            requestParams.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.info" + randomString + timestamp));
            x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            if (!StringUtil.isBlank(jsonObject.optString("nickname"))) {
                                nickName = jsonObject.optString("nickname");
                                mTvName.setText(nickName);
                            }
                            // The login time comes from the locally saved "time", not from this
                            // reply. With nothing saved, the default 0 formats as the epoch in the
                            // device's time zone.
                            mTvLoginTime.setText("登录时间：" + mFormat.format(new Date(CommonMethod.getData("time", 0l))));
                            if (!StringUtil.isBlank(jsonObject.optString("avatar"))) {
                                headUrl = jsonObject.optString("avatar");
                                // If the avatar URL fails to load, Glide shows the default head
                                // image instead.
                                RequestOptions options = new RequestOptions().error(R.drawable.head_default);
                                Glide.with(context).load(headUrl).apply(options).into(mIvHead);
                            } else
                                mIvHead.setImageDrawable(getResources().getDrawable(R.drawable.head_default));
                            role = jsonObject.optString("service_type");
                            status = jsonObject.optString("auth_status");
                            // The rows are only ever hidden or shown here, never reset. A row
                            // hidden by an earlier reply stays hidden after a reload, and for role
                            // "0" the person-check row is hidden only once status is "2".
                            if (role.equals("0")) {
                                if (status.equals("2"))
                                    mRlPersonCheck.setVisibility(View.GONE);
                            } else if (role.equals("1"))
                                mRlPersonCheck.setVisibility(View.GONE);
                            else if (role.equals("2")) {
                                mRlPersonCheck.setVisibility(View.GONE);
                                mRlCompanyService.setVisibility(View.VISIBLE);
                            }
                        } else
                            showToast(jsonObject.optString("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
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

    private void getAccountInformation() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams requestParams = CommonMethod.getParams(Const.BASEURL);
            requestParams.addBodyParameter("random_str", randomString);
            requestParams.addBodyParameter("timestamp", timestamp);
            requestParams.addBodyParameter("method", "user.account");
            requestParams.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.account" + randomString + timestamp));
            x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            total_amount = jsonObject.optString("total_amount");
                            free_amount = jsonObject.optString("free_amount");
                            mTvFreeBalance.setText(free_amount);
                            // The frozen amount is the total minus the free amount in BigDecimal,
                            // to avoid floating-point rounding; total "100.50" and free "30.20"
                            // give "70.30". An empty or non-numeric amount throws here and is
                            // caught below, after the free balance has already been set.
                            mTvFreezeBalance.setText(new BigDecimal(total_amount).subtract(new BigDecimal(free_amount)).toPlainString());
                        } else
                            showToast(jsonObject.optString("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Unlike the user.info request, a network failure here shows no toast.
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

}
