/*
 * Shows the user's account balance. onCreate builds a two-page pager of income and withdrawal
 * record fragments and, when the network is available, posts a signed user.account request whose
 * reply fills in the available and frozen amounts. The two tab labels and the pager stay in step:
 * tapping a label moves the pager, and a page change recolors the labels, purple for the current
 * page and black for the other. Other taps open the withdrawal screen or a modal explanation
 * dialog, and all taps pass a double-click check first.
 */
package com.velvinia.yanglaobang.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.ViewPagerAdapter;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 账户余额界面
 */
public class AccountBalanceActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Activity mContext;

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;

    @ViewInject(R.id.tvUseMoney)
    private TextView mTvUseMoney;

    @ViewInject(R.id.tvFreezeMoney)
    private TextView mTvFreezeMoney;

    @ViewInject(R.id.tvIncome)
    private TextView mTvIncome;

    @ViewInject(R.id.tvWithdraw)
    private TextView mTvWithdraw;

    @ViewInject(R.id.tvTip)
    private TextView mTvTip;

    @ViewInject(R.id.viewPager)
    private ViewPager mViewPager;
    /**
     * Holds the pages in pager order, with index 0 for income records and index 1 for withdrawal
     * records, and clickEvent and onPageSelected depend on these indexes.
     */
    private ArrayList<Fragment> fragments = null;
    /**
     * The explanation dialog that is showing, or null once it has been closed with its button;
     * each explainDialog call replaces it with a new one.
     */
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_balance);
        x.view().inject(this);
        mContext = this;
        mTvTitle.setText(getResources().getString(R.string.my_account));
        mTvTip.setText(getResources().getString(R.string.withdraw_explain));
        mTvTip.setVisibility(View.VISIBLE);
        fragments = new ArrayList<>();
        IncomeRecordFragment incomeRecordFragment = new IncomeRecordFragment();
        fragments.add(incomeRecordFragment);
        WithdrawRecordFragment withdrawRecordFragment = new WithdrawRecordFragment();
        fragments.add(withdrawRecordFragment);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(viewPagerAdapter);
        // Registering as listener keeps the label colors right when the user swipes instead of
        // tapping a label.
        mViewPager.setOnPageChangeListener(this);

        // Without a network no request is sent, and the amount fields keep the text from the
        // layout.
        if (isNetworkAvaliable(this)) {
            getAccountInformation();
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

    @Event(value = {R.id.llBack, R.id.tvIncome, R.id.tvWithdraw, R.id.btnWithdraw, R.id.tvTip})
    private void clickEvent(View v) {
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.tvIncome:
                mTvIncome.setTextColor(getResources().getColor(R.color.purple));
                mTvWithdraw.setTextColor(getResources().getColor(R.color.black));
                // Page 0 is the income fragment added first in onCreate.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tvWithdraw:
                mTvIncome.setTextColor(getResources().getColor(R.color.black));
                mTvWithdraw.setTextColor(getResources().getColor(R.color.purple));
                mViewPager.setCurrentItem(1);
                break;
            case R.id.btnWithdraw:  //提现
                Intent intent = new Intent(this, AccountWithdrawActivity.class);
                startActivity(intent);
                break;
            case R.id.tvTip:    //提现说明
                explainDialog();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as the withdrawal page, which matches the two-page
        // list.
        if (position == 0) {
            mTvIncome.setTextColor(getResources().getColor(R.color.purple));
            mTvWithdraw.setTextColor(getResources().getColor(R.color.black));
        } else {
            mTvIncome.setTextColor(getResources().getColor(R.color.black));
            mTvWithdraw.setTextColor(getResources().getColor(R.color.purple));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void explainDialog() {
        try {
            // Skips showing the dialog while the activity is finishing, because a dialog cannot
            // attach to a finishing window.
            if (!isFinishing()) {
                alert = new AlertDialog.Builder(this, R.style.fullScreenDialog).create();
                // Taps outside the dialog don't close it, so the user closes it with the Know
                // button.
                alert.setCanceledOnTouchOutside(false);
                alert.show();
                CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
                // The custom layout is set after show(), because AlertDialog sets up its own
                // content when first shown and would replace a layout set earlier.
                alert.getWindow().setContentView(R.layout.withdraw_explain_dialog);
                Button btnKnow = (Button) alert.getWindow().findViewById(R.id.btnKnow);
                btnKnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The null check stops a second tap from acting on a dialog that the first
                        // tap already closed and cleared.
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

    /**
     * 获取账户信息
     */
    private void getAccountInformation() {
        try {
            // A fresh random string and timestamp go both into the body and into the sign, so each
            // request is signed over its own values.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.account");
            // The sign is the MD5 of a fixed key string, the method name, the random string and
            // the timestamp joined in that order, and changing the order or any part gives a
            // different hash.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.account" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // A reply that isn't JSON throws here and is caught below, leaving the
                        // amounts unchanged.
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 1) {    //请求成功
                            jsonObject = jsonObject.optJSONObject("response_data");
                            String total_amount = jsonObject.optString("total_amount");  //总余额
                            String free_amount = jsonObject.optString("free_amount");    //可用余额
                            mTvUseMoney.setText(free_amount);
                            // The frozen amount is total minus free. For example, total "150.5"
                            // and free "100" show 100 available and 50.5 frozen. A missing
                            // response_data or an empty or non-numeric amount throws, and the
                            // catch below stops at the failing line, so that field and any after
                            // it keep their old text.
                            mTvFreezeMoney.setText(new BigDecimal(total_amount).subtract(new BigDecimal(free_amount)).toPlainString());
                        } else {
                            // Any code other than 1, including a missing code read as 0, shows the
                            // reply's msg text as a toast.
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
            // A failure while building or sending the request is only logged.
            e.printStackTrace();
        }
    }

}
