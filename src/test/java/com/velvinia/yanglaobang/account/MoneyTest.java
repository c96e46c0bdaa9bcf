package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.YanglaobangApplication;
import com.velvinia.yanglaobang.util.CommonMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** J18 balance and records, J19 withdraw, J20 share for profit. */
public class MoneyTest extends AppTest {

    /** An order of the user for the worker's 助浴, paid, taken and finished through the server's calls. */
    private static String finishedOrder(String userToken, String workerUid, String workerToken) {
        String sn = order(userToken, workerUid, "101");
        server.payNotice(sn);
        server.call(workerToken, "service.order.accept", "order_sn", sn);
        server.call(userToken, "user.order.finish", "order_sn", sn);
        return sn;
    }

    /** A worker with one finished 120-yuan order, logged in through the app; answers that order_sn. */
    private static String workerWithIncome(String workerMobile, String userMobile) {
        String worker = provider(workerMobile, "1", "王师傅", "101:120:");
        register(userMobile, "123456");
        String sn = finishedOrder(token(userMobile, "123456"), worker, token(workerMobile, "123456"));
        login(workerMobile, "123456");
        return sn;
    }

    /** The screen Mine's row opens. */
    private static <T extends Activity> T fromMine(int row) {
        MineActivity mine = start(MineActivity.class);
        click(mine, row);
        return next(mine);
    }

    /** The page of the balance screen's pager, as the user sees it. */
    private static View page(AccountBalanceActivity balance, int index) {
        return balance.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText()
                .toString();
    }

    private static int rows(View page) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page.findViewById(R.id.rvRecordList)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The IWXAPI the app sends through, recording the requests it hands on to the real SDK object. */
    private static List<Object> recordWechat() {
        YanglaobangApplication app = YanglaobangApplication.getInstance();
        IWXAPI sdk = app.msgApi;
        List<Object> sent = new ArrayList<>();
        app.msgApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    Object answer = method.invoke(sdk, args);
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                        sent.add(answer);
                    }
                    return answer;
                });
        return sent;
    }

    @Test
    public void balance() {
        String sn = workerWithIncome("13900000011", "13800000011");
        AccountBalanceActivity balance = fromMine(R.id.llAccount);
        until(() -> text(balance, R.id.tvUseMoney).equals("120.0"));
        assertEquals("0.0", text(balance, R.id.tvFreezeMoney));

        View income = page(balance, 0);
        until(() -> rows(income) == 1);
        RecyclerView list = income.findViewById(R.id.rvRecordList);
        assertEquals("订单号：" + sn, rowText(list, 0, R.id.tvType));
        assertEquals("+120.00", rowText(list, 0, R.id.tvNumber));

        click(balance, R.id.tvWithdraw);
        assertEquals(1, ((ViewPager) balance.findViewById(R.id.viewPager)).getCurrentItem());
        View withdrawals = page(balance, 1);
        until(() -> withdrawals.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(withdrawals));

        click(balance, R.id.tvTip);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        click(explain.findViewById(R.id.btnKnow));
        assertFalse(explain.isShowing());
    }

    /** The income page holds 10 records; pulling up at its end loads the 11th, then there is no more. */
    @Test
    public void incomeRecordsArePaged() {
        String worker = provider("13900000012", "1", "李师傅", "101:50:");
        register("13800000012", "123456");
        String user = token("13800000012", "123456"), staff = token("13900000012", "123456");
        for (int i = 0; i < 11; i++) {
            finishedOrder(user, worker, staff);
        }
        login("13900000012", "123456");
        AccountBalanceActivity balance = start(AccountBalanceActivity.class);
        until(() -> text(balance, R.id.tvUseMoney).equals("550.0"));
        View income = page(balance, 0);
        until(() -> rows(income) == 10);
        RecyclerView list = income.findViewById(R.id.rvRecordList);
        list.scrollBy(0, 100000);
        later(1000);
        until(() -> rows(income) == 11);
        list.scrollBy(0, 100000);
        later(1000);
        list.scrollBy(0, 100000);
        later(1000);
        assertEquals(11, rows(income));
    }

    @Test
    public void withdraw() {
        workerWithIncome("13900000013", "13800000013");
        AccountBalanceActivity balance = start(AccountBalanceActivity.class);
        click(balance, R.id.btnWithdraw);
        AccountWithdrawActivity withdraw = next(balance);
        ImageView weixin = withdraw.findViewById(R.id.ivWeixinSelect);
        ImageView zhifubao = withdraw.findViewById(R.id.ivZhifubaoSelect);
        click(withdraw, R.id.rlZhifubao);
        assertEquals(R.drawable.act_recharge_item_img_default, shadowOf(weixin.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.act_recharge_item_img_selected, shadowOf(zhifubao.getDrawable()).getCreatedFromResId());
        click(withdraw, R.id.rlWeixin);
        assertEquals(R.drawable.act_recharge_item_img_selected, shadowOf(weixin.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.act_recharge_item_img_default, shadowOf(zhifubao.getDrawable()).getCreatedFromResId());

        List<Object> sent = recordWechat();
        click(withdraw, R.id.btnWithdraw);
        assertEquals(2, sent.size());
        assertEquals("Sign=WXPay", ((PayReq) sent.get(0)).packageValue);
        assertEquals(false, sent.get(1));
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void shareForProfit() throws Exception {
        login("13800000014", "123456");
        String uid = CommonMethod.getData("id", null);
        ShareProfitActivity share = fromMine(R.id.llShare);
        List<Object> sent = recordWechat();

        click(share, R.id.tvShareInvite);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.rlWechat));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        click(share, R.id.tvShareInvite);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.tvCancel));
        assertFalse(popup.isShowing());
        assertTrue(sent.isEmpty());

        click(share, R.id.tvScanInvite);
        PopupWindow scan = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(scan.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) scan.getContentView()
                .findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("https://www.eldercare.example/index/activity?uid=" + uid, new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))))
                .getText());
        click(scan.getContentView().findViewById(R.id.tvClose));
        assertFalse(scan.isShowing());
    }
}
