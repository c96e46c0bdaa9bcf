package com.velvinia.yanglaobang.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.home.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import standin.server.Backend;

/** J35 worker tab, J36 worker list, J37 worker detail, J38 reviews, and the rules they rest on. */
public class WorkerTest extends AppTest {

    /** J35: grid, recommended workers (best first), newest workers; each opens the detail. */
    @Test
    public void workerTab() {
        String a = provider("13800000001", "1", "王阿姨", "101:60:,");
        String b = provider("13800000002", "1", "李阿姨", "101:60:,102:30:,201:50:,304:80:,");
        finished(a, "13800000001", "101", 1, null);
        WorkerActivity tab = tab(R.id.llWorker);
        until(() -> text(tab, R.id.typeName20).equals("聊天陪伴") && count(tab, R.id.rvRecommendWorker) == 2
                && count(tab, R.id.rvNewSettle) == 2);
        assertEquals("助浴", text(tab, R.id.typeName1));
        assertEquals("王阿姨", text(row(tab, R.id.rvRecommendWorker, 0), R.id.tvName));
        View newest = row(tab, R.id.rvNewSettle, 0);
        assertEquals("李阿姨", text(newest, R.id.name));
        assertEquals("距离0.0km", text(newest, R.id.distance));
        assertEquals(3, count(newest, R.id.rvSkillList));
        click(row(tab, R.id.rvRecommendWorker, 0));
        assertEquals(a, shadowOf(tab).getNextStartedActivity().getStringExtra("id"));
        click(newest);
        assertEquals(b, shadowOf(tab).getNextStartedActivity().getStringExtra("id"));
        click(tab, R.id.llType5);
        Intent list = shadowOf(tab).getNextStartedActivity();
        assertEquals(WorkerListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("201", list.getStringExtra("sub_id"));
    }

    /** J36: a category's workers; every sort, the service-type popup and a place change reload the list. */
    @Test
    public void workerList() {
        String z = provider("13800000001", "1", "丙", "101:60:,");
        String y = provider("13800000002", "1", "乙", "101:60:,");
        register("13800000003", "123456");
        String far = token("13800000003", "123456");
        server.call(far, "user.worker.auth", "name", "甲", "mobile", "13800000003", "id_card", "110101198001011234",
                "city", "上海市", "address", "外滩", "lat", "31.24", "lng", "121.49", "service_limit", "10");
        server.approve("13800000003");
        server.call(far, "user.service.skill.set", "cart_str", "102:60:,");
        finished(z, "13800000001", "101", 3, "5");
        finished(y, "13800000002", "101", 2, "1");
        WorkerActivity tab = tab(R.id.llWorker);
        until(() -> text(tab, R.id.typeName1).equals("助浴"));
        click(tab, R.id.llTakecare);
        WorkerListActivity list = next(tab);
        assertEquals("护理", text(list, R.id.tvServiceType));
        until(() -> names(list).equals("甲,乙,丙"));
        String[][] sorts = {{"tvHighestComment", "丙,甲,乙"}, {"tvNearDistance", "乙,丙,甲"},
                {"tvOrderMost", "丙,乙,甲"}, {"tvNoLimit", "甲,乙,丙"}};
        for (String[] sort : sorts) {
            click(list, R.id.llIntelligent_sorting);
            click(latestPopup().getContentView().findViewById(
                    list.getResources().getIdentifier(sort[0], "id", list.getPackageName())));
            until(() -> names(list).equals(sort[1]));
        }
        assertEquals("智能排序", text(list, R.id.tvIntelligent_sorting));

        click(list, R.id.llServiceType);
        click(row(latestPopup().getContentView(), R.id.rvTypeList, 1));
        until(() -> names(list).equals("甲"));
        assertEquals("助餐", text(list, R.id.tvServiceType));
        click(list, R.id.llServiceType);
        click(latestPopup().getContentView().findViewById(R.id.tvNoLimit));
        until(() -> names(list).equals("甲,乙,丙"));

        click(list, R.id.llAddress);
        pickPlace(list, "北京站");
        assertEquals("北京站", text(list, R.id.tvAddress));
        until(() -> text(row(list, R.id.rvList, 1), R.id.distance).equals("距离2.3km"));
        click(row(list, R.id.rvList, 1));
        assertEquals(y, shadowOf(list).getNextStartedActivity().getStringExtra("id"));
    }

    /** J36 paging: ten rows a page, more at the end until the last page; a pull-down reloads page 1. */
    @Test
    public void workerListPages() {
        for (int i = 10; i < 21; i++) {
            provider("138000000" + i, "1", "护工" + i, "101:60:,");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkerListActivity.class);
        WorkerListActivity list = start(intent.putExtra("sub_id", "101").putExtra("name", "助浴"));
        RecyclerView rows = list.findViewById(R.id.rvList);
        until(() -> count(list, R.id.rvList) == 10);
        rows.scrollBy(0, 100000);
        later(1000);
        until(() -> count(list, R.id.rvList) == 11);
        rows.scrollBy(0, 100000);
        later(1000);
        assertEquals(11, count(list, R.id.rvList));

        provider("13800000030", "1", "新护工", "101:60:,");
        rows.scrollToPosition(0);
        later(100);
        pullDown(list.findViewById(R.id.refreshLayout));
        later(1000);
        until(() -> count(list, R.id.rvList) == 10 && names(list).startsWith("新护工,"));
        rows.scrollBy(0, 100000);
        later(1000);
        until(() -> count(list, R.id.rvList) == 12);
    }

    /** J37: photo, medal, sex and age, stars, services (reserve), reviews, dial. */
    @Test
    public void workerDetail() throws Throwable {
        login("13900000001", "123456");
        register("13800000001", "123456");
        String token = token("13800000001", "123456");
        upload(token, "user.worker.auth", "name", "王阿姨", "mobile", "13800000001", "id_card", "110101198001011224",
                "city", "北京市", "address", "天安门广场", "lat", "39.915", "lng", "116.404", "service_limit", "8",
                "photo_profile", picture());
        server.approve("13800000001");
        server.call(token, "user.service.skill.set", "cart_str", "101:60:上门助浴,201:50:,");
        String uid = server.call(null, "user.login", "mobile", "13800000001", "password", "123456")
                .optJSONObject("response_data").optString("uid");
        finished(uid, "13800000001", "101", 10, "4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkerDetailActivity.class);
        WorkerDetailActivity detail = start(intent.putExtra("id", uid));
        until(() -> text(detail, R.id.tvUserAssessNumber).equals("(10)")
                && image(detail, R.id.ivPhoto) != R.drawable.icon_header);
        assertEquals("王阿姨", text(detail, R.id.name));
        assertEquals("性别：女", text(detail, R.id.sex));
        assertEquals("年龄：" + Period.between(LocalDate.of(1980, 1, 1), LocalDate.now()).getYears(),
                text(detail, R.id.age));
        assertEquals(R.drawable.icon_silver_medal, image(detail, R.id.ivlevel));
        assertEquals("银牌师傅", text(detail, R.id.tvlevel));
        assertEquals("累计服务10次", text(detail, R.id.tvServiceNumber));
        assertTrue(image(detail, R.id.ivStar4) != R.drawable.icon_unstar);
        assertEquals(R.drawable.icon_unstar, image(detail, R.id.ivStar5));
        assertEquals(2, count(detail, R.id.rvServiceList));
        assertEquals("服务很好", text(row(detail, R.id.rvAssessList, 0), R.id.tvComment));

        click(row(detail, R.id.rvServiceList, 0).findViewById(R.id.reserve));
        Intent reserve = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReserveServiceActivity.class.getName(), reserve.getComponent().getClassName());
        assertEquals(uid, reserve.getStringExtra("service_id"));
        assertEquals("101", reserve.getStringExtra("sub_id"));
        click(detail, R.id.llMore);
        UserAssessActivity all = next(detail);
        until(() -> count(all, R.id.rvAssessList) == 10);
        click(detail, R.id.ivDial);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000001", dial.getDataString());
    }

    /** J37: "1" is a man; a new worker is bronze and has no reviews yet. */
    @Test
    public void workerSexAndNoReviews() {
        String uid = provider("13800000001", "1", "张师傅", "301:100:,");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkerDetailActivity.class);
        WorkerDetailActivity detail = start(intent.putExtra("id", uid));
        until(() -> text(detail, R.id.tvUserAssessNumber).equals("(0)"));
        assertEquals("性别：男", text(detail, R.id.sex));
        assertEquals(R.drawable.icon_bronze_medal, image(detail, R.id.ivlevel));
        assertEquals("铜牌师傅", text(detail, R.id.tvlevel));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvNoCheck).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llMore).getVisibility());
    }

    /** J38: the reviews, ten a page, with photo preview; a pull-down reloads page 1. */
    @Test
    public void reviews() throws Throwable {
        String uid = provider("13800000001", "1", "王阿姨", "101:60:,");
        finished(uid, "13800000001", "101", 10, "4");
        String sn = finished(uid, "13800000001", "101", 1, null);
        upload(token("13911112222", "123456"), "user.order.comment.add", "order_sn", sn, "star", "5",
                "content", "有图有真相", "image0", picture());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkerDetailActivity.class);
        WorkerDetailActivity detail = start(intent.putExtra("id", uid));
        until(() -> text(detail, R.id.tvUserAssessNumber).equals("(11)"));
        click(detail, R.id.llMore);
        UserAssessActivity all = next(detail);
        RecyclerView rows = all.findViewById(R.id.rvAssessList);
        until(() -> count(all, R.id.rvAssessList) == 10);
        View first = row(all, R.id.rvAssessList, 0);
        assertEquals("有图有真相", text(first, R.id.tvComment));
        assertEquals(1, count(first, R.id.pictures));
        click(row(first, R.id.pictures, 0));
        Intent preview = shadowOf(all).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getDataString().startsWith(server.baseUrl() + "/files/"));

        rows.scrollBy(0, 100000);
        later(1000);
        until(() -> count(all, R.id.rvAssessList) == 11);
        rows.scrollBy(0, 100000);
        later(1000);
        assertEquals(11, count(all, R.id.rvAssessList));

        finished(uid, "13800000001", "101", 1, "2");
        rows.scrollToPosition(0);
        later(100);
        pullDown(all.findViewById(R.id.refreshLayout));
        later(1000);
        until(() -> count(all, R.id.rvAssessList) == 10
                && image(row(all, R.id.rvAssessList, 0), R.id.ivStar3) == R.drawable.icon_unstar);
    }

    // ---- helpers (as in CompanyTest)

    /** The launcher after its location fix; then the bottom-bar tab `id` and the screen it opens. */
    private static <T extends Activity> T tab(int id) {
        MainActivity main = start(MainActivity.class);
        until(() -> text(main, R.id.tvLocation).equals("天安门广场"));
        click(main, id);
        return next(main);
    }

    /** Picks the place found by keyword in the AddressSelectActivity that `from` started, and hands it back. */
    private static void pickPlace(Activity from, String keyword) {
        Intent asked = shadowOf(from).peekNextStartedActivity();
        Activity select = next(from);
        type(select, R.id.etKeyword, keyword);
        click(select, R.id.tvSearch);
        until(() -> count(select, R.id.rvPoiList) > 0 && text(row(select, R.id.rvPoiList, 0), R.id.tv_name)
                .equals(keyword));
        click(row(select, R.id.rvPoiList, 0));
        shadowOf(from).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** n orders of one customer for the provider's service, paid, taken, finished and rated `star` (unless null). */
    private static String finished(String uid, String mobile, String sub, int n, String star) {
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

    /** A server call with files (a File value is a file part), posted as the app posts its uploads. */
    private static void upload(String token, String method, Object... keyValues) throws Throwable {
        RequestParams params = new RequestParams(server.baseUrl());
        params.setMultipart(true);
        params.addBodyParameter("method", method);
        params.addBodyParameter("sign", "test");
        params.addBodyParameter("token", token);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.addBodyParameter((String) keyValues[i], keyValues[i + 1], null);
        }
        x.http().postSync(params, String.class);
    }

    /** A small PNG file. */
    private static File picture() throws Exception {
        File file = File.createTempFile("photo", ".png");
        Files.copy(Backend.class.getResourceAsStream("placeholder.png"), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int count(Activity activity, int id) {
        return count(activity.getWindow().getDecorView(), id);
    }

    private static int count(View root, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static int image(Activity activity, int id) {
        return image(activity.getWindow().getDecorView(), id);
    }

    private static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Row `position` of the list `id`, laid out. */
    private static View row(Activity activity, int id, int position) {
        return row(activity.getWindow().getDecorView(), id, position);
    }

    private static View row(View root, int id, int position) {
        RecyclerView list = root.findViewById(id);
        for (int i = 0; i < 50 && list.findViewHolderForAdapterPosition(position) == null; i++) {
            list.scrollToPosition(position);
            later(20);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names that the rows of the screen's list show, comma-separated (each row bound as the list binds it). */
    @SuppressWarnings("unchecked")
    private static String names(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rvList);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(text(holder.itemView, R.id.name));
        }
        return String.join(",", names);
    }

    /** A finger dragging the list down from its top. */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 1200; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
    }
}
