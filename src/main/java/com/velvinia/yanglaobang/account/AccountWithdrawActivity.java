/*
 * Shows a withdrawal screen with two payout rows, labelled WeChat and Alipay in Chinese, where
 * tapping a row moves the selected marker to it. The withdraw button builds a WeChat PayReq from
 * constant strings and sends it through the application's shared msgApi. The IWXAPIEventHandler
 * methods receive WeChat requests and responses but take no action.
 */
package com.velvinia.yanglaobang.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.YanglaobangApplication;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AccountWithdrawActivity extends BaseActivity implements IWXAPIEventHandler {

    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.ivWeixinSelect)
    private ImageView mIvWeixinSelect;
    @ViewInject(R.id.ivZhifubaoSelect)
    private ImageView mIvZhifubaoSelect;
    @ViewInject(R.id.tvWeixin)
    private TextView mTvWeixin;
    @ViewInject(R.id.tvZhifubao)
    private TextView mTvZhifubao;
    @ViewInject(R.id.btnWithdraw)
    private Button mBtnWithdraw;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_withdraw);
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(R.string.withdraw));

        mTvWeixin.setText("微信");
        mTvZhifubao.setText("支付宝");

    }

    //返回操作处理
    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the back row both just finish; no result code is set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event(value = {R.id.llBack, R.id.rlWeixin, R.id.rlZhifubao, R.id.btnWithdraw})
    private void clickEvent(View v) {
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            // The choice is shown only by swapping the two row images; no field records which row
            // is selected, so the withdraw step does not depend on it.
            case R.id.rlWeixin:
                mIvWeixinSelect.setImageResource(R.drawable.act_recharge_item_img_selected);
                mIvZhifubaoSelect.setImageResource(R.drawable.act_recharge_item_img_default);
                break;
            case R.id.rlZhifubao:
                mIvWeixinSelect.setImageResource(R.drawable.act_recharge_item_img_default);
                mIvZhifubaoSelect.setImageResource(R.drawable.act_recharge_item_img_selected);
                break;
            case R.id.btnWithdraw:
                //微信提现操作
                PayReq request = new PayReq();
                request.appId = "YOUR_WECHAT_APP_ID";
                request.partnerId = "YOUR_PARTNER_ID";
                request.prepayId = "1101000000140415649af9fc314aa427";


                request.packageValue = "Sign=WXPay";
                request.nonceStr = "1101000000140429eb40476f8896f4c9";
                request.timeStamp = "1398746574";
                request.sign = "YOUR_PAY_SIGN";
                YanglaobangApplication.getInstance().msgApi.sendReq(request);


                break;
            default:
                break;
        }
    }


    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Pay responses are recognised by their type here, but nothing is done with them.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        }
    }
}
