/*
 * Covers the balance screen with its income and withdrawal pages, the withdraw screen and the
 * share-for-profit screen. Accounts and orders are made on the server, then screens are opened
 * from Mine or started directly. recordWechat replaces the application's WeChat API object with a
 * dynamic proxy that forwards every call to the saved SDK object and records each sendReq request
 * and its result, so it must be called before the click being observed. Balance pages are
 * fragments inside a ViewPager; page() reads their views by position in the fragment manager's
 * list.
 */
package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** J18 balance and records, J19 withdraw, J20 share for profit. */
public class MoneyTest extends AppTest {

    /** A worker with one finished 120-yuan order, logged in through the app; answers that order_sn. */
    private static String workerWithIncome(String workerMobile) {
        // The service spec "101:120:" gives a price of 120, which the finished order credits as
        // free money.
        String sn = finished(provider(workerMobile, "1", "王师傅", "101:120:"), workerMobile, "101", 1, null);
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
        // The fragment manager's order is taken as the pager's page order: index 0 holds income
        // and index 1 withdrawals.
        return balance.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** The IWXAPI the app sends through, recording the requests it hands on to the real SDK object. */
    private static List<Object> recordWechat() {
        YanglaobangApplication app = YanglaobangApplication.getInstance();
        IWXAPI sdk = app.msgApi;
        List<Object> sent = new ArrayList<>();
        // The replacement stays on the application instance, so any later send in the same test
        // also goes through the proxy.
        app.msgApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    // Every method is forwarded, so the app sees the SDK's own answers.
                    Object answer = method.invoke(sdk, args);
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                        // Each send adds two entries, the request and then the SDK's result.
                        sent.add(answer);
                    }
                    return answer;
                });
        return sent;
    }

    /**
     * J18: a finished order's money is free, a taken, unfinished one's frozen until the user finishes it; both
     * in yuan and fen, as the server states them.
     */
    @Test
    public void balance() {
        // The two services cost 120 and 30.3; the first order is finished and the second is only
        // accepted.
        String uid = provider("13900000011", "1", "王师傅", "101:120:,102:30.3:");
        String sn = finished(uid, "13900000011", "101", 1, null);
        String user = token("13911112222", "123456"), held = order(user, uid, "102");
        server.payNotice(held);
        server.call(token("13900000011", "123456"), "service.order.accept", "order_sn", held);
        login("13900000011", "123456");
        AccountBalanceActivity balance = fromMine(R.id.llAccount);
        until(() -> text(balance, R.id.tvUseMoney).equals("120.00"));
        // The accepted but unfinished 30.3 order is frozen, shown with two decimals.
        assertEquals("30.30", text(balance, R.id.tvFreezeMoney));

        RecyclerView list = page(balance, 0).findViewById(R.id.rvRecordList);
        until(() -> count(list) == 1);
        assertEquals("订单号：" + sn, text(row(list, 0), R.id.tvType));
        // One income record for the finished order, with a sign and two decimals.
        assertEquals("+120.00", text(row(list, 0), R.id.tvNumber));

        click(balance, R.id.tvWithdraw);
        // tvWithdraw switches the pager to the withdrawals page.
        assertEquals(1, ((ViewPager) balance.findViewById(R.id.viewPager)).getCurrentItem());
        View withdrawals = page(balance, 1);
        until(() -> withdrawals.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        // With no withdrawals, the no-data view shows and the list holds no rows.
        assertEquals(0, count(withdrawals.findViewById(R.id.rvRecordList)));

        click(balance, R.id.tvTip);
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        click(explain.findViewById(R.id.btnKnow));
        assertFalse(explain.isShowing());

        // Once the user finishes the held order, a new balance screen reads the updated figures:
        // 120 + 30.30 = 150.30 free and 0.00 frozen.
        server.call(user, "user.order.finish", "order_sn", held);
        AccountBalanceActivity after = start(AccountBalanceActivity.class);
        until(() -> text(after, R.id.tvUseMoney).equals("150.30"));
        assertEquals("0.00", text(after, R.id.tvFreezeMoney));
    }

    /** The income page holds 10 records; pulling up at its end loads the 11th, then there is no more. */
    @Test
    public void incomeRecordsArePaged() {
        // Eleven finished orders at 50 each make 550.00.
        finished(provider("13900000012", "1", "李师傅", "101:50:"), "13900000012", "101", 11, null);
        login("13900000012", "123456");
        AccountBalanceActivity balance = start(AccountBalanceActivity.class);
        until(() -> text(balance, R.id.tvUseMoney).equals("550.00"));
        RecyclerView list = page(balance, 0).findViewById(R.id.rvRecordList);
        // The first page holds 10 records.
        until(() -> count(list) == 10);
        pullUp(list);
        until(() -> count(list) == 11);
        // After the 11th record arrives, further pulls add nothing.
        pullUp(list);
        pullUp(list);
        assertEquals(11, count(list));
    }

    @Test
    public void withdraw() {
        workerWithIncome("13900000013");
        AccountBalanceActivity balance = start(AccountBalanceActivity.class);
        click(balance, R.id.btnWithdraw);
        AccountWithdrawActivity withdraw = next(balance);
        click(withdraw, R.id.rlZhifubao);
        assertEquals(R.drawable.act_recharge_item_img_default, image(withdraw, R.id.ivWeixinSelect));
        // image() answers the drawable resource each selector shows; choosing one method unselects
        // the other.
        assertEquals(R.drawable.act_recharge_item_img_selected, image(withdraw, R.id.ivZhifubaoSelect));
        click(withdraw, R.id.rlWeixin);
        assertEquals(R.drawable.act_recharge_item_img_selected, image(withdraw, R.id.ivWeixinSelect));
        assertEquals(R.drawable.act_recharge_item_img_default, image(withdraw, R.id.ivZhifubaoSelect));

        // Recording starts before the withdraw click so its request is captured.
        List<Object> sent = recordWechat();
        click(withdraw, R.id.btnWithdraw);
        assertEquals(2, sent.size());
        assertEquals("Sign=WXPay", ((PayReq) sent.get(0)).packageValue);
        // The SDK's answer is false, and the screen stays open.
        assertEquals(false, sent.get(1));
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void shareForProfit() throws Exception {
        login("13800000014", "123456");
        // The user's id as stored at login, which the QR code must carry.
        String uid = CommonMethod.getData("id", null);
        ShareProfitActivity share = fromMine(R.id.llShare);
        List<Object> sent = recordWechat();

        click(share, R.id.tvShareInvite);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.rlWechat));
        // Choosing the WeChat row shows a toast asking the user to install WeChat and closes the
        // popup.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
        click(share, R.id.tvShareInvite);
        popup = latestPopup();
        click(popup.getContentView().findViewById(R.id.tvCancel));
        assertFalse(popup.isShowing());
        // Across both popups exactly one sendReq was made, counted as its request and its result.
        assertEquals(2, sent.size());

        click(share, R.id.tvScanInvite);
        PopupWindow scan = latestPopup();
        assertTrue(scan.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) scan.getContentView()
                .findViewById(R.id.ivQrCode)).getDrawable()).getBitmap();
        // The QR bitmap's pixels are decoded with ZXing, and the text must be the invitation
        // address ending in this user's uid.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("https://www.eldercare.example/index/activity?uid=" + uid, new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))))
                .getText());
        // tvClose dismisses the QR popup.
        click(scan.getContentView().findViewById(R.id.tvClose));
        assertFalse(scan.isShowing());
    }
}
