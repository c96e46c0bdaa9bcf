package com.velvinia.yanglaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.account.MineActivity;
import com.velvinia.yanglaobang.home.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import standin.server.Backend;

/**
 * Base of the job tests: the stand-in backend runs once per JVM on a free loopback port, and
 * Const.BASEURL is pointed at it before the app first reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final Backend server = Backend.start();

    static {
        System.setProperty("yanglaobang.baseurl", server.baseUrl());
    }

    @Before
    public void freshServer() throws ReflectiveOperationException {
        server.reset();
        // the clock starts again each test, so the app's tap guard forgets the last test's tap
        setStatic("com.velvinia.yanglaobang.util.CheckDoubleClickUtil", "lastClickTime", -1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each test has its own external storage directory, while FileProvider keeps the roots it
        // resolved first for the life of the class loader: forget them, as a fresh start of the app would
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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

    /** An intent for that screen of the app. */
    protected static Intent intent(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(intent(type));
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
     * Registers the user (password 123456) and sends, by the server's calls, its settle-in as a worker (role
     * "1") or a company (role "2") of that name in Beijing, left for review; `fields` (key, value, ...) add to
     * the form or replace its values. Answers the user's token.
     */
    protected static String settleIn(String mobile, String role, String name, String... fields) {
        register(mobile, "123456");
        String token = token(mobile, "123456");
        String[] form = role.equals("1")
                ? new String[]{"name", name, "mobile", mobile, "id_card", "110101198001011234", "city", "北京市",
                        "address", "天安门广场", "house_num", "1号", "lat", "39.915", "lng", "116.404",
                        "service_limit", "10"}
                : new String[]{"inst_name", name, "legal_person", "李经理", "phone", mobile,
                        "code", "91110000000000000X", "city", "北京市", "address", "王府井", "house_num", "2号",
                        "lat", "39.914", "lng", "116.41"};
        server.call(token, role.equals("1") ? "user.worker.auth" : "center.inst.auth",
                Stream.concat(Arrays.stream(form), Arrays.stream(fields)).toArray(String[]::new));
        return token;
    }

    /**
     * A worker (role "1") or company (role "2") settled in as settleIn() does, approved by the operator, with
     * skills given as user.service.skill.set's cart_str ("sub_id:price:remark,").
     * Answers the provider's uid; its password is 123456.
     */
    protected static String provider(String mobile, String role, String name, String skills, String... fields) {
        String token = settleIn(mobile, role, name, fields);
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

    /** The provider's saved skills, in user.service.skill.set's cart_str form ("sub_id:price:remark,"). */
    protected static String skills(String token) {
        StringBuilder skills = new StringBuilder();
        JSONArray list = server.call(token, "user.service.skill.get").optJSONObject("response_data")
                .optJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject k = list.optJSONObject(i);
            skills.append(k.optString("cart_id")).append(':').append(k.optString("price")).append(':')
                    .append(k.optString("remark")).append(',');
        }
        return skills.toString();
    }

    /**
     * n orders of one customer (13911112222) for the provider's service, paid, taken, finished and rated
     * `star` (unless null) by the server's calls; answers the last order_sn.
     */
    protected static String finished(String uid, String mobile, String sub, int n, String star) {
        register("13911112222", "123456");
        String user = token("13911112222", "123456"), provider = token(mobile, "123456"), sn = null;
        for (int i = 0; i < n; i++) {
            sn = order(user, uid, sub);
            server.payNotice(sn);
            server.call(provider, "service.order.accept", "order_sn", sn);
            server.call(user, "user.order.finish", "order_sn", sn);
            if (star != null) {
                server.call(user, "user.order.comment.add", "order_sn", sn, "star", star, "content", "服务很好");
            }
        }
        return sn;
    }

    /**
     * A server call with files (a File value is a file part), posted multipart as the app posts its
     * uploads (server.call() takes no files); answers the server's answer, which must be a success.
     */
    protected static JSONObject upload(String token, String method, Object... keyValues) {
        RequestParams params = new RequestParams(server.baseUrl());
        params.setMultipart(true);
        params.addBodyParameter("method", method);
        params.addBodyParameter("sign", "test");
        params.addBodyParameter("token", token);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.addBodyParameter((String) keyValues[i], keyValues[i + 1], null);
        }
        JSONObject answer;
        try {
            answer = new JSONObject(x.http().postSync(params, String.class));
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
        assertEquals(answer.optString("msg"), 1, answer.optInt("code"));
        return answer;
    }

    /** Registers the user and logs in through the app's login screen, which saves the token. */
    protected static void login(String mobile, String password) {
        register(mobile, password);
        signIn(mobile, password);
    }

    /** Logs in an already registered user through the login screen (an earlier toast does not count). */
    protected static void signIn(String mobile, String password) {
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etPhone, mobile);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        untilToast("登录成功");
    }

    /** Mine as the Mine tab opens it, once user.info has answered (its rows' gates read role and review). */
    protected static MineActivity mine() {
        MineActivity mine = start(MineActivity.class);
        until(() -> text(mine, R.id.tvLoginTime).startsWith("登录时间"));
        return mine;
    }

    /** The launcher after its location fix; then the bottom-bar tab `id` and the screen it opens. */
    protected static <T extends Activity> T tab(int id) {
        MainActivity main = start(MainActivity.class);
        until(() -> text(main, R.id.tvLocation).equals("天安门广场"));
        click(main, id);
        return next(main);
    }

    /** Taps the tab at position in the screen's tab bar (tlMenu). */
    protected static void tapTab(Activity screen, int position) {
        click(((TabLayout) screen.findViewById(R.id.tlMenu)).getTabAt(position).view);
    }

    /**
     * Taps the view, after dropping what earlier taps started; answers the short class name of the screen
     * it opened (the action and data of another intent), or else the toast it showed.
     */
    protected static String tap(Activity screen, int id) {
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // drop what earlier taps started
        }
        ShadowToast.reset();
        click(screen, id);
        Intent started = shadowOf(screen).getNextStartedActivity();
        if (started != null) {
            return started.getComponent() == null ? started.getAction() + " " + started.getData()
                    : started.getComponent().getShortClassName().replaceAll(".*\\.", "");
        }
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class name of the activity started last (taken off the list of started activities). */
    protected static String startedClass(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Starts what `from` started for a result last, lets `use` work that screen, waits until it finishes and
     * hands its result back as the platform does; answers that screen.
     */
    protected static Activity answer(Activity from, Consumer<Activity> use) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity(); // the same start, on Robolectric's other list
        Activity started = start(intent);
        use.accept(started);
        until(started::isFinishing);
        shadowOf(from).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        return started;
    }

    /**
     * Picks each sort of a provider list screen's sort popup in turn (best rated, nearest, most orders, none);
     * after each the names its rows show must read as given (comma-separated).
     */
    protected static void sorts(Activity list, String... names) {
        RecyclerView rows = list.findViewById(R.id.rvList);
        int[] sorts = {R.id.tvHighestComment, R.id.tvNearDistance, R.id.tvOrderMost, R.id.tvNoLimit};
        for (int i = 0; i < sorts.length; i++) {
            click(list, R.id.llIntelligent_sorting);
            click(latestPopup().getContentView().findViewById(sorts[i]));
            String expected = names[i];
            until(() -> names(rows, R.id.name).equals(expected));
        }
    }

    /**
     * Paging of a provider list screen of 助浴 providers of that role, named name + 10..20: ten rows a page,
     * more at the end until the last page; a pull-down reloads page 1 (with a new provider first).
     */
    protected static void providerListPages(Class<? extends Activity> screen, String role, String name,
            String skills) {
        for (int i = 10; i < 21; i++) {
            provider("138000000" + i, role, name + i, skills);
        }
        Activity list = start(intent(screen).putExtra("sub_id", "101").putExtra("name", "助浴"));
        RecyclerView rows = list.findViewById(R.id.rvList);
        until(() -> count(rows) == 10);
        pullUp(rows);
        until(() -> count(rows) == 11);
        pullUp(rows);
        assertEquals(11, count(rows));

        provider("13800000030", role, "新" + name, skills);
        rows.scrollToPosition(0);
        later(100);
        pullDown(list.findViewById(R.id.refreshLayout));
        later(1000);
        until(() -> count(rows) == 10 && names(rows, R.id.name).startsWith("新" + name + ","));
        pullUp(rows);
        until(() -> count(rows) == 12);
    }

    /** Picks the place found by keyword in the AddressSelectActivity that `from` started, and hands it back. */
    protected static void pickPlace(Activity from, String keyword) {
        answer(from, select -> {
            type(select, R.id.etKeyword, keyword);
            click(select, R.id.tvSearch);
            RecyclerView places = select.findViewById(R.id.rvPoiList);
            until(() -> count(places) > 0 && text(row(places, 0), R.id.tv_name).equals(keyword));
            click(row(places, 0));
        });
    }

    /** Taps the form's address row, picks the first address in ServiceAddressListActivity and hands it back. */
    protected static void pickAddress(Activity form) {
        click(form, R.id.rlAddress);
        answer(form, list -> click(row(list.findViewById(R.id.rvAddressList), 0)));
    }

    /** Taps the form's service date and sets that date (month from 0) in the date dialog. */
    protected static void pickDate(Activity form, int year, int month, int day) {
        click(form, R.id.rlServiceDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // the form hands the picker colour values, so its buttons show the app's accent
        assertEquals(form.getResources().getColor(R.color.purple),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getCurrentTextColor());
        dialog.updateDate(year, month, day);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps the form's service time and, in the slot popup, the slot `id`. */
    protected static void pickSlot(Activity form, int id) {
        click(form, R.id.rlServiceTime);
        click(latestPopup().getContentView().findViewById(id));
    }

    /** The popup window shown last. */
    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a photo view and, in the picture popup, the camera or the album; then plays that app. */
    protected static void photo(Activity form, int id, boolean camera, String content) throws IOException {
        shadowOf(form).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(form).clearNextStartedActivities();
        click(form, id);
        click(latestPopup().getContentView().findViewById(camera ? R.id.tvTakePhoto : R.id.tvFromAlbum));
        pictureApp(form, content);
    }

    /**
     * Plays the app the form started last for result: the camera or the crop writes a picture holding
     * content where it was asked to; the gallery hands back a picture file holding it.
     */
    protected static void pictureApp(Activity form, String content) throws IOException {
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out == null) {
            shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picture(content)));
            return;
        }
        // a FileProvider URI names its file under the root called "external" (res/xml/file_paths.xml)
        File file = out.getScheme().equals("file") ? new File(out.getPath())
                : new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        try (FileOutputStream o = new FileOutputStream(file)) {
            o.write(bytes(content));
        }
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, null);
    }

    /** Plays the gallery the form started last for result: several picked pictures holding the contents. */
    protected static void pictures(Activity form, String... contents) throws IOException {
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", picture(contents[0]));
        for (int i = 1; i < contents.length; i++) {
            clip.addItem(new ClipData.Item(picture(contents[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** A picture file in external storage holding content, as the gallery hands it back. */
    protected static Uri picture(String content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), content + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes(content));
        }
        return Uri.fromFile(file);
    }

    /** Writes a real 64x64 JPEG to the file, as a camera or crop app would; answers its file URI. */
    protected static Uri jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** A small PNG file (the server's placeholder picture), for uploads. */
    protected static File png() throws IOException {
        File file = File.createTempFile("photo", ".png");
        Files.copy(Backend.class.getResourceAsStream("placeholder.png"), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** The content's UTF-8 bytes. */
    protected static byte[] bytes(String content) {
        return content.getBytes(StandardCharsets.UTF_8);
    }

    /** What a GET of the URL answers (a page or an uploaded file on the server). */
    protected static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The text of the TextView `id` under view (e.g. a list row). */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The resource the image view `id` under root was set from. */
    protected static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The resource the screen's image view `id` was set from. */
    protected static int image(Activity activity, int id) {
        return image(activity.getWindow().getDecorView(), id);
    }

    /** The rows the list's adapter holds (0 without an adapter). */
    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The rows the adapter of the screen's list `id` holds. */
    protected static int count(Activity activity, int id) {
        return count((RecyclerView) activity.findViewById(id));
    }

    /**
     * The list's child at position (a RecyclerView row, scrolled to, or a ViewPager page), once the list
     * is laid out at 1080x800.
     */
    protected static View row(ViewGroup list, int position) {
        if (list instanceof RecyclerView) {
            ((RecyclerView) list).scrollToPosition(position);
        }
        until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 800);
            return list instanceof RecyclerView
                    ? ((RecyclerView) list).findViewHolderForAdapterPosition(position) != null
                    : list.getChildCount() > position;
        });
        return list instanceof RecyclerView
                ? ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView : list.getChildAt(position);
    }

    /** The texts of view `id` in all the list's rows, comma-separated (each row bound as the list binds it). */
    @SuppressWarnings("unchecked")
    protected static String names(RecyclerView list, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(text(holder.itemView, id));
        }
        return String.join(",", names);
    }

    /** The row view at `from` bound again for position `to`, as the list does when it reuses a row on scrolling. */
    @SuppressWarnings("unchecked")
    protected static View reused(RecyclerView list, int from, int to) {
        row(list, from);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        list.getAdapter().bindViewHolder(holder, to);
        return holder.itemView;
    }

    /** Scrolls to the end of the list, as the user does for the next page, and lets its delay run. */
    protected static void pullUp(RecyclerView list) {
        list.scrollBy(0, 100000);
        later(1000);
    }

    /** A pull-down of the list (on its refresh layout) while the server is down: no stale row stays on show. */
    protected static void failedPullDown(RecyclerView list) {
        server.down(true);
        list.scrollToPosition(0);
        later(100);
        pullDown((View) list.getParent());
        later(1000);
        list.scrollBy(0, 300);
        assertEquals(0, list.getChildCount());
    }

    /** A pull-down of the list (on its refresh layout) while offline: it empties at once and asks the server nothing. */
    protected static void offlinePullDown(RecyclerView list) {
        ConnectivityManager network = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        list.scrollToPosition(0);
        later(100);
        pullDown((View) list.getParent());
        later(1000);
        list.scrollBy(0, 2000);
        assertEquals(0, list.getChildCount());
        shadowOf(network).setActiveNetworkInfo(wifi);
    }

    /** A finger dragging the list up, as at its end for the next page (also an empty one), and the page's delay. */
    protected static void dragUp(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        for (int y = 680; y >= 100; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 100, 0));
        later(1000);
    }

    /** A finger dragging the list down from its top (on its refresh layout). */
    protected static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 800; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }
}
