/*
 * Drives the register, login, forgot-password, change-password and change-phone screens by typing
 * into fields and clicking, and checks each outcome twice: by the toast the screen shows and by
 * asking the server directly. smsCode presses the screen's code button and reads back the code the
 * server recorded for that mobile and type; the tests use type "1" to register, "2" to reset and
 * "3" for a new phone. canLogIn calls the server without going through the app, so its verdict
 * does not depend on what the app stored. Each refusal test feeds bad inputs in sequence on one
 * screen, one toast per rule, and ends by confirming that the server state did not change.
 */
package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.util.CommonMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J08 register, J09 log in, J10 forgot password, J13 change password, J14 change phone, and their rules. */
public class AccountTest extends AppTest {

    /** The screen's SMS code button, then the code the server sent for type. */
    private static String smsCode(Activity screen, String mobile, String type) {
        // The button comes first; the server only holds a code for this mobile and type after the
        // screen asked for one.
        click(screen, R.id.btnVerifyCode);
        until(() -> server.smsCode(mobile, type) != null);
        return server.smsCode(mobile, type);
    }

    /** Whether the server lets mobile log in with password. */
    private static boolean canLogIn(String mobile, String password) {
        // No token is needed to log in; optInt yields 0 for a missing code, so a malformed answer
        // counts as refusal.
        return server.call(null, "user.login", "mobile", mobile, "password", password).optInt("code") == 1;
    }

    /** AccountSetting as Mine opens it, for a user logged in through the app. */
    private static AccountSettingActivity settings(String mobile) {
        // The fixed password 123456 becomes the old password that the change-password tests type.
        login(mobile, "123456");
        // The extras copy what Mine passes: substring(7) of an 11-digit mobile keeps its last four
        // digits, so "13800000007" gives the nickname "用户0007".
        return start(intent(AccountSettingActivity.class).putExtra("nickName", "用户" + mobile.substring(7))
                .putExtra("headUrl", ""));
    }

    /** Logs in on that login screen and expects success. */
    private static void logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.etPhone, mobile);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        untilToast("登录成功");
        // A successful login closes the login screen itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void register() {
        // with() clicks the no-register link and hands back the login screen, so next() can take
        // the activity that click started.
        RegisterActivity reg = next(with(start(LoginActivity.class), R.id.tvNoRegister));
        type(reg, R.id.etPhone, "13800000001");
        // smsCode runs as the argument, so the code button is pressed before the code field is
        // filled.
        type(reg, R.id.etVerifyCode, smsCode(reg, "13800000001", "1"));
        type(reg, R.id.etPassword, "abc123");
        click(reg, R.id.btnRegister);
        untilToast("注册成功");
        assertTrue(reg.isFinishing());
        assertTrue(canLogIn("13800000001", "abc123"));
    }

    @Test
    public void registerRefusesBlankPhoneShortPasswordAndWrongCode() {
        RegisterActivity reg = start(RegisterActivity.class);
        // With the phone field still empty, the code request is refused locally with a toast.
        click(reg, R.id.btnVerifyCode);
        untilToast("请输入手机号");
        type(reg, R.id.etPhone, "13800000002");
        String code = smsCode(reg, "13800000002", "1");
        type(reg, R.id.etVerifyCode, code);
        // "abc12" has five characters, one under the six-character minimum.
        type(reg, R.id.etPassword, "abc12");
        click(reg, R.id.btnRegister);
        untilToast("密码长度不能少于6位");
        // Whichever of "000000" and "111111" differs from the real code is typed, so the code is
        // wrong even if the server happened to send "000000".
        type(reg, R.id.etVerifyCode, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.etPassword, "abc123");
        click(reg, R.id.btnRegister);
        untilToast("验证码错误");
        // The screen stays open and the server never registered the number.
        assertTrue(!reg.isFinishing() && !canLogIn("13800000002", "abc123"));
    }

    @Test
    public void logIn() {
        register("13800000003", "abc123");
        // The uid comes straight from the server so it can be compared with what the app stores
        // after its own login.
        String uid = server.call(null, "user.login", "mobile", "13800000003", "password", "abc123")
                .optJSONObject("response_data").optString("uid");
        logIn(start(LoginActivity.class), "13800000003", "abc123");
        SharedPreferences prefs = CommonMethod.getSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(uid, prefs.getString("id", null));
        assertEquals("13800000003", prefs.getString("phone", null));
        // A freshly registered user is stored with role "0" and status "0".
        assertEquals("0", prefs.getString("role", null));
        assertEquals("0", prefs.getString("status", null));
        // The stored token must be one the server accepts.
        assertEquals(1, server.call(prefs.getString("token", null), "user.info").optInt("code"));
    }

    @Test
    public void logInRefusesBlankFieldsAndWrongPassword() {
        register("13800000004", "abc123");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btnLogin);
        // Checks run in order: account first, then password, then the server's verdict.
        untilToast("请输入账号");
        type(login, R.id.etPhone, "13800000004");
        click(login, R.id.btnLogin);
        untilToast("请输入密码");
        type(login, R.id.etPassword, "abc124");
        click(login, R.id.btnLogin);
        untilToast("手机号或密码错误");
        assertTrue(!login.isFinishing());
        // A refused login leaves no token behind.
        assertNull(CommonMethod.getData("token", null));
    }

    @Test
    public void forgotPassword() {
        register("13800000005", "abc123");
        LoginActivity login = start(LoginActivity.class);
        // Opened from the login screen's link, so the same login instance is reused at the end to
        // prove the new password.
        ForgetPasswordActivity forget = next(with(login, R.id.tvForgetPassword));
        type(forget, R.id.etPhone, "13800000005");
        type(forget, R.id.etVerifyCode, smsCode(forget, "13800000005", "2"));
        type(forget, R.id.etPassword, "new123");
        type(forget, R.id.etConfirmPassword, "new123");
        click(forget, R.id.btnReset);
        untilToast("密码重置成功");
        assertTrue(forget.isFinishing());
        // The reset screen finished, returning to this login screen, where the new password now
        // works.
        logIn(login, "13800000005", "new123");
    }

    @Test
    public void forgotPasswordRefusesShortOrDifferingPasswordsAndWrongCode() {
        register("13800000006", "abc123");
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.etPhone, "13800000006");
        String code = smsCode(forget, "13800000006", "2");
        type(forget, R.id.etVerifyCode, code);
        type(forget, R.id.etPassword, "new12");
        click(forget, R.id.btnReset);
        // Each failed rule leaves the fields as typed, so the next step only corrects one field.
        untilToast("密码长度不能少于6位");
        type(forget, R.id.etPassword, "new123");
        type(forget, R.id.etConfirmPassword, "new124");
        click(forget, R.id.btnReset);
        untilToast("两次输入的密码不一致");
        type(forget, R.id.etConfirmPassword, "new123");
        // The wrong code is sent with passwords that now pass the local checks, so this refusal
        // comes from the code check alone.
        type(forget, R.id.etVerifyCode, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.btnReset);
        untilToast("验证码错误");
        // The old password still works, so none of the refused attempts changed it.
        assertTrue(canLogIn("13800000006", "abc123"));
    }

    @Test
    public void changePassword() {
        // settings() logged this user in with 123456, which is the old password typed below.
        PasswordResetActivity reset = next(with(settings("13800000007"), R.id.rlResetPassword));
        type(reset, R.id.etOldPassword, "123456");
        type(reset, R.id.etNewPassword, "new123");
        type(reset, R.id.etConfirmPassword, "new123");
        click(reset, R.id.btnReset);
        untilToast("密码重置成功");
        // After a successful change the app moves to a login screen, and logging in from there
        // starts MainActivity.
        LoginActivity login = next(reset);
        logIn(login, "13800000007", "new123");
        assertEquals(MainActivity.class.getName(), startedClass(login));
    }

    @Test
    public void changePasswordRefusesWrongOldOrDifferingPasswords() {
        PasswordResetActivity reset = next(with(settings("13800000008"), R.id.rlResetPassword));
        type(reset, R.id.etOldPassword, "654321");
        type(reset, R.id.etNewPassword, "new123");
        type(reset, R.id.etConfirmPassword, "new124");
        click(reset, R.id.btnReset);
        // The wrong old password and the mismatched confirmation are both present, yet the
        // mismatch is reported first: the local comparison precedes the server's check.
        untilToast("两次输入的密码不一致");
        type(reset, R.id.etConfirmPassword, "new123");
        click(reset, R.id.btnReset);
        untilToast("原密码错误");
        assertTrue(canLogIn("13800000008", "123456"));
    }

    @Test
    public void changePhone() {
        BindNewPhoneActivity bind = next(with(settings("13800000009"), R.id.rlChangePhone));
        type(bind, R.id.etPhone, "13800000010");
        // The code is sent to the new number, with type "3".
        type(bind, R.id.etVerifyCode, smsCode(bind, "13800000010", "3"));
        click(bind, R.id.btnNext);
        untilToast("手机号修改成功");
        LoginActivity login = next(bind);
        logIn(login, "13800000010", "123456");
        assertEquals(MainActivity.class.getName(), startedClass(login));
        // After the change, the old number no longer logs in.
        assertTrue(!canLogIn("13800000009", "123456"));
    }

    @Test
    public void changePhoneRefusesBlankOrTakenNumberAndWrongCode() {
        // This number is registered first so that it counts as taken below.
        register("13800000012", "123456");
        BindNewPhoneActivity bind = next(with(settings("13800000011"), R.id.rlChangePhone));
        click(bind, R.id.btnVerifyCode);
        untilToast("请输入新手机号");
        type(bind, R.id.etPhone, "13800000012");
        click(bind, R.id.btnVerifyCode);
        untilToast("该手机号已注册");
        // A refused code request leaves the button enabled, so the user can request again at once.
        assertTrue(bind.findViewById(R.id.btnVerifyCode).isEnabled());
        type(bind, R.id.etPhone, "13800000013");
        String code = smsCode(bind, "13800000013", "3");
        type(bind, R.id.etVerifyCode, code.equals("000000") ? "111111" : "000000");
        click(bind, R.id.btnNext);
        untilToast("验证码错误");
        // The wrong code left the original number in place.
        assertTrue(canLogIn("13800000011", "123456"));
    }

    /** Clicks the view and answers the activity, for next(). */
    private static Activity with(Activity activity, int id) {
        // Returns the clicked activity unchanged so that next(with(a, id)) reads as one step.
        click(activity, id);
        return activity;
    }
}
