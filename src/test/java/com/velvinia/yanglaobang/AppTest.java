package com.velvinia.yanglaobang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.account.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.Backend;

/**
 * Base of the job tests: the stand-in backend runs once per JVM on a free loopback port, and
 * Const.BASEURL is pointed at it before the app first reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final Backend server = Backend.start(0);

    static {
        System.setProperty("yanglaobang.baseurl", server.baseUrl());
    }

    @Before
    public void freshServer() {
        server.reset();
        // the clock starts again each test, so the app's tap guard forgets the last test's tap
        setStatic("com.velvinia.yanglaobang.util.CheckDoubleClickUtil", "lastClickTime", -1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper (where xUtils delivers answers) until the condition holds. */
    protected static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the latest toast says the given text. */
    protected static void untilToast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs what the screen posts for later, e.g. the lists' one-second refresh delay. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A user's tap: a second apart, so neither the app's nor xUtils' double-tap guard drops it. */
    protected static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        setStatic("org.xutils.view.EventListenerManager$DynamicHandler", "lastClickTime", 0);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(String type, String name, long value) {
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            field.setLong(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the given one started last, launched as the system would. */
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return start(intent);
    }

    /** Registers a user through the server's calls (SMS code, then user.reg). */
    protected static void register(String mobile, String password) {
        server.call(null, "user.get.captcha", "mobile", mobile, "type", "1");
        server.call(null, "user.reg", "mobile", mobile, "password", password,
                "captcha", server.smsCode(mobile, "1"));
    }

    /** The token of a registered user, from the server's user.login. */
    protected static String token(String mobile, String password) {
        return server.call(null, "user.login", "mobile", mobile, "password", password)
                .optJSONObject("response_data").optString("token");
    }

    /**
     * A worker (role "1") or company (role "2") settled in by the server's calls, approved by the
     * operator, with skills given as user.service.skill.set's cart_str ("sub_id:price:remark,").
     * Answers the provider's uid; its password is 123456.
     */
    protected static String provider(String mobile, String role, String name, String skills) {
        register(mobile, "123456");
        String token = token(mobile, "123456");
        if (role.equals("1")) {
            server.call(token, "user.worker.auth", "name", name, "mobile", mobile, "id_card", "110101198001011234",
                    "city", "北京市", "address", "天安门广场", "house_num", "1号", "lat", "39.915", "lng", "116.404",
                    "service_limit", "10");
        } else {
            server.call(token, "center.inst.auth", "inst_name", name, "legal_person", "李经理", "phone", mobile,
                    "code", "91110000000000000X", "city", "北京市", "address", "王府井", "house_num", "2号",
                    "lat", "39.914", "lng", "116.41");
        }
        server.approve(mobile);
        server.call(token, "user.service.skill.set", "cart_str", skills);
        return server.call(null, "user.login", "mobile", mobile, "password", "123456")
                .optJSONObject("response_data").optString("uid");
    }

    /** A service address of the user with that token, added by the server's call; answers its id. */
    protected static String address(String token) {
        server.call(token, "user.address.add", "name", "张三", "mobile", "13900000000", "city", "北京市",
                "address", "天安门广场", "house_num", "3号楼", "lat", "39.915", "lng", "116.404");
        return server.call(token, "user.address.list").optJSONObject("response_data").optJSONArray("list")
                .optJSONObject(0).optString("id");
    }

    /** An order of that user for the provider's service subId, created by the server's call; answers order_sn. */
    protected static String order(String token, String providerUid, String subId) {
        return server.call(token, "user.order.create", "service_id", providerUid, "sub_id", subId,
                "address_id", address(token), "service_time", "2026-12-20", "between", "09:00-10:00",
                "remark", "").optJSONObject("response_data").optString("order_sn");
    }

    /** Registers the user and logs in through the app's login screen, which saves the token. */
    protected static void login(String mobile, String password) {
        register(mobile, password);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etPhone, mobile);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        untilToast("登录成功");
    }
}
