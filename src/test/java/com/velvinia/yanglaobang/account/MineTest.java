/*
 * Checks the Mine screen's texts, balances and row targets, and the multi-screen account
 * cancellation. Accounts are set up on the server first (provider, finished orders, paid and
 * accepted orders), then signed in, after which mine() opens the screen. The string tap returns is
 * compared with an activity's simple name, a dial action, or a toast text, which is how the role
 * and review gates show up. cancelConditions walks settings through to the conditions screen and
 * stores the apply and auth screens in fields, so a test can check afterwards that the whole chain
 * closed; it must run before those fields are read.
 */
package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.util.CommonMethod;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J11 Mine (its rows and their role/review gates) and J15 cancelling the account. */
public class MineTest extends AppTest {
    /**
     * Set by cancelConditions; read by the refused-cancel test to check that this screen finished
     * too.
     */
    private ApplyCancelAccountActivity apply;
    private AuthenticationActivity auth;

    /** An approved worker whose finished 80-yuan order credited it; password 123456. */
    private static void funded(String mobile) {
        // provider's answer is the worker's uid, which finished takes to credit one finished order
        // of service 101 at 80.
        finished(provider(mobile, "1", "王师傅", "101:80:擅长助浴,"), mobile, "101", 1, null);
    }

    @Test
    public void mineShowsAccountAndOpensRows() {
        String uid = provider("13900000001", "1", "王师傅", "101:80:擅长助浴,102:50.2:,");
        finished(uid, "13900000001", "101", 1, null);
        String held = order(token("13911112222", "123456"), uid, "102"); // taken, unfinished: frozen
        server.payNotice(held);
        server.call(token("13900000001", "123456"), "service.order.accept", "order_sn", held);
        signIn("13900000001", "123456");
        MineActivity mine = mine();
        // The default name carries the mobile's last four digits, 0001.
        assertEquals("用户0001", text(mine, R.id.tvName));
        // The login time stored at sign-in must show in this exact pattern; 0 is the default if
        // none was stored.
        long time = CommonMethod.getData("time", 0L);
        assertEquals("登录时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)),
                text(mine, R.id.tvLoginTime));
        // 80.00 is free from the finished 101 order; the accepted but unfinished 102 order at 50.2
        // shows as frozen with two decimals.
        until(() -> text(mine, R.id.tvFreeBalance).equals("80.00"));
        assertEquals("50.20", text(mine, R.id.tvFreezeBalance));
        // An approved worker no longer sees the identity-check row.
        assertEquals(View.GONE, mine.findViewById(R.id.rlPersonCheck).getVisibility());
        click(mine, R.id.ivSetting);
        // Read from the intent rather than through tap, because the nickName extra is checked as
        // well.
        Intent setting = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals("用户0001", setting.getStringExtra("nickName"));
        assertEquals(AccountSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("MyMessageActivity", tap(mine, R.id.ivMessage));
        assertEquals("WorkerEnterActivity", tap(mine, R.id.llWorkerEnter));
        assertEquals("ShareProfitActivity", tap(mine, R.id.llShare));
        assertEquals("AccountBalanceActivity", tap(mine, R.id.llAccount));
        assertEquals("MyOrderActivity", tap(mine, R.id.rlMyOrder));
        assertEquals("ServiceAddressListActivity", tap(mine, R.id.rlServiceAddress));
        assertEquals("BroadcastNeedsActivity", tap(mine, R.id.rlNeedBroadcast));
        assertEquals("MyCommentActivity", tap(mine, R.id.rlComment));
        assertEquals("android.intent.action.DIAL tel:400-000-0000", tap(mine, R.id.rlCustomer));
        assertEquals("AboutUsActivity", tap(mine, R.id.rlAboutUs));
        assertEquals("MainActivity", tap(mine, R.id.llHome));
        // Home starts MainActivity and also closes Mine.
        assertTrue(mine.isFinishing());
    }

    @Test
    public void rowsAreGatedByRoleAndReview() {
        login("13900000002", "123456");
        server.down(true); // role and review unknown: the gated rows do nothing
        MineActivity unknown = start(MineActivity.class);
        for (int gated : new int[] {R.id.llCompanyEnter, R.id.llWorkerEnter, R.id.rlPersonCheck, R.id.rlNeedBroadcast}) {
            click(unknown, gated);
        }
        // None of the four gated rows started any activity while the role was unknown.
        assertNull(shadowOf(unknown).getNextStartedActivity());
        server.down(false);
        MineActivity mine = mine();
        // A plain user sees the identity-check row but not the company-service row.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rlPersonCheck).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rlCompanyService).getVisibility());
        assertEquals("PersonCheckActivity", tap(mine, R.id.rlPersonCheck));
        // Broadcasting needs by a plain user is refused with a toast that asks for real-name
        // verification first.
        assertEquals("请先完成实名认证", tap(mine, R.id.rlNeedBroadcast));
        assertEquals("CompanySettleInActivity", tap(mine, R.id.llCompanyEnter));

        // A worker application still under review.
        settleIn("13900000003", "1", "李师傅");
        signIn("13900000003", "123456");
        mine = mine();
        assertEquals(View.GONE, mine.findViewById(R.id.rlPersonCheck).getVisibility());
        assertEquals("入驻审核中，请耐心等待", tap(mine, R.id.llWorkerEnter));
        assertEquals("您已进行师傅入驻，无法再认证为商家", tap(mine, R.id.llCompanyEnter));
        assertEquals("师傅入驻审核中，请耐心等待", tap(mine, R.id.rlNeedBroadcast));

        // Once the server refuses the application, the worker entry leads back to the settle-in
        // form.
        server.refuse("13900000003");
        mine = mine();
        assertEquals("师傅入驻失败，请重新入驻", tap(mine, R.id.rlNeedBroadcast));
        assertEquals("WorkerSettleInActivity", tap(mine, R.id.llWorkerEnter));

        // An approved company, role "2", gets the company rows and is kept out of the worker
        // entry.
        provider("13900000004", "2", "安康养老院", "201:60:保洁,");
        signIn("13900000004", "123456");
        mine = mine();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rlCompanyService).getVisibility());
        assertEquals("CompanyServiceBroadcastActivity", tap(mine, R.id.rlCompanyService));
        assertEquals("CompanyEnterActivity", tap(mine, R.id.llCompanyEnter));
        assertEquals("您已进行商家入驻，无法再认证为师傅", tap(mine, R.id.llWorkerEnter));
    }

    /** Settings (as Mine opens it) → More → Cancel account → agreement → SMS check → the conditions screen. */
    private FinishCancelAccountActivity cancelConditions(String mobile) {
        AccountSettingActivity setting = start(intent(AccountSettingActivity.class).putExtra("nickName", "")
                .putExtra("headUrl", ""));
        click(setting, R.id.rlMore);
        CancelAccountActivity cancel = next(setting);
        click(cancel, R.id.rlCancelAccount);
        apply = next(cancel);
        click(apply, R.id.btnNext);
        // Next does nothing until the agreement box is ticked.
        assertNull(shadowOf(apply).getNextStartedActivity());
        click(apply, R.id.cbProtocol);
        click(apply, R.id.btnNext);
        auth = next(apply);
        // No code button is pressed here; the type "4" code appears once the verification screen
        // is open.
        until(() -> server.smsCode(mobile, "4") != null);
        type(auth, R.id.etVerifyCode, server.smsCode(mobile, "4"));
        click(auth, R.id.btnNext);
        // Verification is answered asynchronously, so the test waits for the next start before
        // taking it.
        until(() -> shadowOf(auth).peekNextStartedActivity() != null);
        FinishCancelAccountActivity finish = next(auth);
        // The result text stays empty until the conditions arrive.
        until(() -> !text(finish, R.id.tvResult).isEmpty());
        return finish;
    }

    @Test
    public void cancelAccount() {
        login("13900000005", "123456");
        server.down(true); // the conditions unknown: Finish does nothing
        FinishCancelAccountActivity unknown = start(FinishCancelAccountActivity.class);
        click(unknown, R.id.btnFinish);
        assertFalse(unknown.isFinishing());
        server.down(false);
        FinishCancelAccountActivity finish = cancelConditions("13900000005");
        // A user with no money held passes the conditions.
        assertEquals("已通过", text(finish, R.id.tvResult));
        click(finish, R.id.btnFinish);
        untilToast("账户已注销");
        assertEquals(MainActivity.class.getName(), startedClass(finish));
        assertNull(CommonMethod.getData("token", null));
        // After cancellation the account is gone: the app returns to MainActivity, clears the
        // token and the server refuses the login.
        assertEquals("手机号或密码错误", server.call(null, "user.login", "mobile", "13900000005",
                "password", "123456").optString("msg"));
    }

    @Test
    public void cancelAccountRefusedWhileMoneyIsHeld() {
        // funded leaves 80 in the account, which makes the conditions fail.
        funded("13900000006");
        signIn("13900000006", "123456");
        FinishCancelAccountActivity finish = cancelConditions("13900000006");
        assertEquals("未通过", text(finish, R.id.tvResult));
        click(finish, R.id.btnFinish);
        // Finish on a failed check closes the conditions, verification and agreement screens
        // together.
        assertTrue(finish.isFinishing() && auth.isFinishing() && apply.isFinishing());
        // Nothing new is started, and the account below still logs in.
        assertNull(shadowOf(finish).getNextStartedActivity());
        assertEquals(1, server.call(null, "user.login", "mobile", "13900000006", "password", "123456")
                .optInt("code"));
    }
}
