/*
 * Tests posting, browsing and accepting needs against the test server. Data is seeded either
 * through the app's screens or directly with `server.call` and `upload`, and results are read back
 * through require.new.list, require.detail and user.order.list. Gates are checked by logging in
 * users in different review states and expecting a toast or a started activity. The helpers at the
 * end build those states, seed needs, and drive the form's pickers. Each picker helper has to run
 * while the form is in front, because `answer` handles the activity the form has just started.
 */
package com.velvinia.yanglaobang.need;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velvinia.yanglaobang.AddressMapShowActivity;
import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.BroadcastNeedsActivity;
import com.velvinia.yanglaobang.account.CompanyEnterActivity;
import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.account.MineActivity;
import com.velvinia.yanglaobang.account.WorkerEnterActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.io.IOException;

/** J29 post a need, J30 need hall and list, J31 need detail and accept; their gates, checks and paging. */
public class NeedTest extends AppTest {

    /** J29: an approved user posts from the need hall: address, type, date, slot, a budget, three photos. */
    @Test
    public void approvedUserPostsNeed() throws Exception {
        String token = approvedUser("13800000101");
        // The saved address is the one the posted need later reports, place plus building.
        address(token);
        NeedHallActivity hall = start(NeedHallActivity.class);
        click(hall, R.id.ivAddNeed);
        // The hall starts the form only after its checks, so the test waits before taking the
        // started activity.
        until(() -> shadowOf(hall).peekNextStartedActivity() != null);
        BroadcastNeedsActivity form = next(hall);

        fill(form, "每周打扫两次");
        // Category row 1, type cell 0 is reported as 日常保洁, the same type the hall lists under that
        // category.
        pickType(form, 1, 0);
        // Budget item 1 is a fixed sum, so the price field is typed after choosing it. The need
        // then reports type "1" and that amount.
        budget(form, 1);
        type(form, R.id.etPrice, "200");
        click(row(form.findViewById(R.id.recycler), 0));
        pictures(form, "photo1", "photo2", "photo3");
        // Three supplied pictures give three cells in the picture grid.
        assertEquals(3, count(form, R.id.recycler));
        click(form, R.id.llBroadcast);
        until(form::isFinishing);
        assertEquals(NeedHallActivity.class.getName(), startedClass(form));

        JSONObject need = server.call(null, "require.new.list").optJSONObject("response_data").optJSONArray("list")
                .optJSONObject(0);
        assertEquals("日常保洁", need.optString("sub_id_name"));
        assertEquals("每周打扫两次", need.optString("remark"));
        // `pickDate` takes a zero-based month: 11 is posted as month 12.
        assertEquals("2026-12-20", need.optString("service_time"));
        assertEquals("09:00-10:00", need.optString("between"));
        assertEquals("1", need.optString("type"));
        assertEquals("200", need.optString("amount"));
        assertEquals("天安门广场3号楼", need.optString("address"));
        // The detail lists one img_path entry per uploaded picture.
        assertEquals(3, server.call(null, "require.detail", "order_sn", need.optString("order_sn"))
                .optJSONObject("response_data").optJSONArray("img_path").length());
    }

    /** J29 gates: no token opens Login; otherwise only an approved review opens the form, in the hall and in Mine. */
    @Test
    public void onlyApprovedMayPost() throws Exception {
        NeedHallActivity hall = start(NeedHallActivity.class);
        click(hall, R.id.ivAddNeed);
        // With no token the button starts LoginActivity. The same hall screen is then reused for
        // each later login, so every tap is judged on the current user.
        assertEquals(LoginActivity.class.getName(), startedClass(hall));

        login("13800000111", "123456");
        click(hall, R.id.ivAddNeed);
        untilToast("请先完成实名认证");
        personAuth(token("13800000111", "123456"));
        // A real-name review that is submitted but not yet approved is turned away with the
        // pending message, here through Mine.
        click(mine(), R.id.rlNeedBroadcast);
        untilToast("认证审核中，请耐心等待");

        settleIn("13800000112", "1", "王师傅");
        login("13800000112", "123456");
        click(hall, R.id.ivAddNeed);
        untilToast("师傅入驻审核中，请耐心等待");

        refusedCompany("13800000113");
        login("13800000113", "123456");
        MineActivity mine = mine();
        click(mine, R.id.rlNeedBroadcast);
        untilToast("商家入驻失败，请重新入驻");
        // Only after an approved real-name review does Mine start the form itself.
        approvedUser("13800000114");
        MineActivity approved = mine();
        click(approved, R.id.rlNeedBroadcast);
        assertEquals(BroadcastNeedsActivity.class.getName(), startedClass(approved));
    }

    /** J29 checks: description, date, slot, address in the form; type and budget at the server; then negotiable. */
    @Test
    public void postingChecksItsFields() throws Exception {
        address(approvedUser("13800000121"));
        BroadcastNeedsActivity form = start(BroadcastNeedsActivity.class);
        // Description, date, slot and address are checked in the form in that order. Type and
        // budget are refused only after those pass.
        click(form, R.id.llBroadcast);
        untilToast("请描述您的需求");
        type(form, R.id.etDescription, "打扫两居室");
        click(form, R.id.llBroadcast);
        untilToast("请选择服务日期");
        pickDate(form, 2026, 11, 20);
        click(form, R.id.llBroadcast);
        untilToast("请选择上门时间");
        pickSlot(form, R.id.llTime2);
        click(form, R.id.llBroadcast);
        untilToast("请选择服务地址");
        pickAddress(form);
        click(form, R.id.llBroadcast);
        untilToast("请填写服务类型");
        pickType(form, 1, 1);
        // A fixed-sum budget with no price is refused. Switching to item 0, negotiable, lets the
        // same need post with type "0".
        budget(form, 1);
        click(form, R.id.llBroadcast);
        untilToast("请填写预算");
        budget(form, 0);
        click(form, R.id.llBroadcast);
        until(form::isFinishing);
        JSONObject need = server.call(null, "require.new.list").optJSONObject("response_data").optJSONArray("list")
                .optJSONObject(0);
        assertEquals("深度保洁", need.optString("sub_id_name"));
        assertEquals("0", need.optString("type"));
    }

    /** J30: the banner shows the newest needs; a category shows its types; a type lists its needs; both open the detail. */
    @Test
    public void hallShowsNeedsByType() {
        register("13800000131", "123456");
        String token = token("13800000131", "123456");
        String addr = address(token);
        // Two needs: a negotiable one under 101, then a fixed one under 201 with a price of 150.
        // Banner page 0 shows the later one.
        need(token, addr, "101", "洗澡");
        server.call(token, "require.create", "sub_id", "201", "address_id", addr, "type", "1", "amount", "150",
                "remark", "打扫厨房", "service_time", "2026-12-22", "between", "13:00-14:00");

        NeedHallActivity hall = start(NeedHallActivity.class);
        // The banner's first child is a ViewPager with one page per need, so the adapter count
        // must reach 2.
        ViewPager pages = (ViewPager) ((ViewGroup) hall.findViewById(R.id.banner)).getChildAt(0);
        until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
        View page = row(pages, 0);
        assertEquals("日常保洁", text(page, R.id.tvBannerService));
        click(page);
        NeedHallDetailActivity fromBanner = next(hall);
        assertEquals("打扫厨房", text(fromBanner, R.id.tvNeed_describe));
        assertEquals("150元", text(fromBanner, R.id.tvNeed_price));

        // Category row 1 has four types, and its first is the type of the 201 need, so that list
        // holds just the one need.
        click(row(hall.findViewById(R.id.rvCategoryList), 1));
        RecyclerView types = hall.findViewById(R.id.rvTypeList);
        assertEquals(4, count(types));
        View cleaning = row(types, 0);
        assertEquals("日常保洁", text(cleaning, R.id.tvService));
        click(cleaning);
        NeedListActivity list = next(hall);
        assertEquals("日常保洁", text(list, R.id.tvTitle));
        View listed = row(list.findViewById(R.id.rvNeedList), 0);
        // List rows add label prefixes, and prices gain 元.
        assertEquals("需求描述：打扫厨房", text(listed, R.id.tvNeedDescribe));
        assertEquals("需求预算：150元", text(listed, R.id.tvPrice));
        assertEquals(1, count(list, R.id.rvNeedList));
        click(listed);
        NeedHallDetailActivity detail = next(list);
        assertEquals("2026-12-22 13:00-14:00", text(detail, R.id.tvDoor_time));
    }

    /** J30 paging: a type's list shows ten needs, the rest at its end; a pull-down offline leaves no stale rows,
     * and a pull-up after it shows page 2. */
    @Test
    public void needListPages() {
        register("13800000141", "123456");
        String token = token("13800000141", "123456");
        String addr = address(token);
        // Eleven needs of one type: ten on the first page and one more after a pull-up. Row index
        // 10 shows 康复训练1, the first posted, so the list runs newest first.
        for (int i = 1; i <= 11; i++) {
            need(token, addr, "103", "康复训练" + i);
        }
        NeedListActivity list = start(intent(NeedListActivity.class).putExtra("name", "康复护理")
                .putExtra("sub_id", "103"));
        RecyclerView rows = list.findViewById(R.id.rvNeedList);
        row(rows, 0);
        assertEquals(10, count(rows));
        pullUp(rows);
        until(() -> count(rows) == 11);
        assertEquals("需求描述：康复训练1", text(row(rows, 10), R.id.tvNeedDescribe));

        // a reload offline empties the list at once, and a later pull-up shows page 2
        offlinePullDown(rows);
        // The adapter is captured because the next page arrives as a new adapter. Its row 0 is
        // then the need beyond the first ten.
        RecyclerView.Adapter<?> shown = rows.getAdapter();
        dragUp(rows);
        until(() -> rows.getAdapter() != shown);
        assertEquals("需求描述：康复训练1", text(row(rows, 0), R.id.tvNeedDescribe));
    }

    /** J31: a worker sees the photos, the map and the dial, accepts, and finds the order under its taken tab. */
    @Test
    public void workerAcceptsNeed() throws Exception {
        register("13800000151", "123456");
        String token = token("13800000151", "123456");
        // Posted as a multipart upload with two images, and the returned order_sn identifies the
        // need in later calls.
        String sn = upload(token, "require.create", "sub_id", "102", "address_id", address(token), "type", "1",
                "amount", "80", "remark", "午餐送到家", "service_time", "2026-12-21", "between", "11:00-12:00",
                "image0", png(), "image1", png()).optJSONObject("response_data").optString("order_sn");
        provider("13800000152", "1", "王师傅", "102:40:,");
        login("13800000152", "123456");
        NeedHallDetailActivity detail = detail("102");
        assertEquals("助餐", text(detail, R.id.tvService_type));
        assertEquals("80元", text(detail, R.id.tvNeed_price));
        RecyclerView pictures = detail.findViewById(R.id.rvPictures);
        until(() -> pictures.getAdapter() != null);
        assertEquals(2, count(pictures));
        click(row(pictures, 1));
        // Tapping the second picture starts an intent whose data is that image's path from
        // require.detail.
        assertEquals(server.call(null, "require.detail", "order_sn", sn).optJSONObject("response_data")
                .optJSONArray("img_path").optString(1), shadowOf(detail).getNextStartedActivity().getDataString());
        click(detail, R.id.llNeed_location);
        AddressMapShowActivity map = next(detail);
        assertEquals("天安门广场3号楼", text(map, R.id.tvAddress));
        click(detail, R.id.phoneConsult);
        assertEquals("tel:13900000000", shadowOf(detail).getNextStartedActivity().getDataString());

        // An approved worker's accept starts WorkerEnterActivity. The order then shows under tab 1
        // there, and under status "3" in the poster's own order list.
        click(detail, R.id.receiverOrder);
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        WorkerEnterActivity enter = next(detail);
        RecyclerView orders = enter.findViewById(R.id.rvOrderList);
        until(() -> orders.getAdapter() != null);
        tapTab(enter, 1);
        until(() -> count(orders) == 1);
        assertEquals("订单号：" + sn, text(row(orders, 0), R.id.tvOrderNumber));
        assertEquals(sn, server.call(token, "user.order.list", "status", "3").optJSONObject("response_data")
                .optJSONArray("list").optJSONObject(0).optString("order_sn"));
    }

    /** J31 gates: Login without a token; a user, a pending worker, a refused company are told; a taken need is refused. */
    @Test
    public void onlyApprovedProvidersAccept() {
        register("13800000161", "123456");
        String token = token("13800000161", "123456");
        need(token, address(token), "104", "白天照看老人");
        // The detail is opened while logged out, so the first accept starts LoginActivity.
        NeedHallDetailActivity detail = detail("104");
        click(detail, R.id.receiverOrder);
        assertEquals(LoginActivity.class.getName(), startedClass(detail));

        login("13800000162", "123456");
        click(detail, R.id.receiverOrder);
        untilToast("认证为商家或者师傅方可接单");
        settleIn("13800000163", "1", "王师傅");
        login("13800000163", "123456");
        click(detail, R.id.receiverOrder);
        untilToast("入驻成为师傅后方可接单");
        refusedCompany("13800000164");
        login("13800000164", "123456");
        click(detail, R.id.receiverOrder);
        untilToast("入驻成为商家后方可接单");

        // An approved company takes the need and is sent to CompanyEnterActivity. A second
        // approved worker then finds it already taken.
        provider("13800000165", "2", "康乐中心", "104:100:,");
        login("13800000165", "123456");
        click(detail, R.id.receiverOrder);
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(CompanyEnterActivity.class.getName(), startedClass(detail));
        provider("13800000166", "1", "钱师傅", "104:80:,");
        login("13800000166", "123456");
        click(detail, R.id.receiverOrder);
        untilToast("该需求已被接单");
    }

    // ---- helpers

    /** A user logged in through the app whose real-name review the operator approved; answers the token. */
    private static String approvedUser(String mobile) throws IOException {
        // Logs in through the app, fetches the token from the server, submits the real-name
        // review, and has the operator approve it.
        login(mobile, "123456");
        String token = token(mobile, "123456");
        personAuth(token);
        server.approve(mobile);
        return token;
    }

    private static void personAuth(String token) throws IOException {
        // Both ID images are the same generated PNG.
        upload(token, "user.person.auth", "name", "张三", "id_card", "110101199001011234",
                "front_image", png(), "back_image", png());
    }

    /** A company whose settle-in review the operator refused. */
    private static void refusedCompany(String mobile) {
        // Role "2" settles in as a company, which the operator then refuses.
        settleIn(mobile, "2", "康乐中心");
        server.refuse(mobile);
    }

    /** A negotiable need posted by the server's call. */
    private static void need(String token, String addressId, String subId, String remark) {
        // Type "0" is negotiable, so no amount is sent. Every seeded need shares the same date and
        // slot.
        server.call(token, "require.create", "sub_id", subId, "address_id", addressId, "type", "0",
                "remark", remark, "service_time", "2026-12-20", "between", "09:00-10:00");
    }

    /** The detail of the first need of that type, opened from its list as the need hall opens it. */
    private static NeedHallDetailActivity detail(String subId) {
        // The sub_id extra chooses which needs the list loads. The detail is the activity started
        // by tapping row 0.
        NeedListActivity list = start(intent(NeedListActivity.class).putExtra("name", "服务")
                .putExtra("sub_id", subId));
        click(row(list.findViewById(R.id.rvNeedList), 0));
        return next(list);
    }

    /** Description, date, slot and address of the form. */
    private static void fill(BroadcastNeedsActivity form, String description) {
        type(form, R.id.etDescription, description);
        // These are the four fields the form checks before sending anything.
        pickDate(form, 2026, 11, 20);
        pickSlot(form, R.id.llTime2);
        pickAddress(form);
    }

    /** Picks a type in SelectServiceTypeActivity (category row, then type cell) and hands it back. */
    private static void pickType(Activity form, int category, int type) {
        click(form, R.id.rlServiceType);
        // The type list depends on the category tap, so the category row must be tapped first.
        answer(form, select -> {
            click(row(select.findViewById(R.id.rvCategoryList), category));
            click(row(select.findViewById(R.id.rvTypeList), type));
        });
    }

    /** The budget menu's item: 0 negotiable, 1 a sum. */
    private static void budget(Activity form, int item) {
        click(form, R.id.llType);
        ListView menu = latestPopup().getContentView().findViewById(R.id.lvMenu);
        // Passes the item's own view, with the position and id both equal to the index, as a real
        // tap on that row would.
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
    }
}
