package com.velvinia.yanglaobang.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;

import org.junit.Test;

import java.time.LocalDate;
import java.time.Period;

/** J35 worker tab, J36 worker list, J37 worker detail, J38 reviews, and the rules they rest on. */
public class WorkerTest extends AppTest {

    /**
     * J35: grid, recommended workers (best first), newest workers; each opens the detail; a row reused for a worker
     * without skills shows none.
     */
    @Test
    public void workerTab() {
        settleIn("13800000003", "1", "张阿姨");
        server.approve("13800000003");
        String a = provider("13800000001", "1", "王阿姨", "101:60:,");
        String b = provider("13800000002", "1", "李阿姨", "101:60:,102:30:,201:50:,304:80:,");
        finished(a, "13800000001", "101", 1, null);
        WorkerActivity tab = tab(R.id.llWorker);
        until(() -> text(tab, R.id.typeName20).equals("聊天陪伴") && count(tab, R.id.rvRecommendWorker) == 3
                && count(tab, R.id.rvNewSettle) == 3);
        assertEquals("助浴", text(tab, R.id.typeName1));
        assertEquals("王阿姨", text(row(tab.findViewById(R.id.rvRecommendWorker), 0), R.id.tvName));
        View newest = row(tab.findViewById(R.id.rvNewSettle), 0);
        assertEquals("李阿姨", text(newest, R.id.name));
        assertEquals("距离0.0km", text(newest, R.id.distance));
        assertEquals(3, count(newest.findViewById(R.id.rvSkillList)));
        click(row(tab.findViewById(R.id.rvRecommendWorker), 0));
        assertEquals(a, shadowOf(tab).getNextStartedActivity().getStringExtra("id"));
        click(newest);
        assertEquals(b, shadowOf(tab).getNextStartedActivity().getStringExtra("id"));
        click(tab, R.id.llType5);
        Intent list = shadowOf(tab).getNextStartedActivity();
        assertEquals(WorkerListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("201", list.getStringExtra("sub_id"));
        assertEquals("", text(reused(tab.findViewById(R.id.rvRecommendWorker), 0, 2), R.id.tvService));
        assertEquals(0, count(reused(tab.findViewById(R.id.rvNewSettle), 0, 2).findViewById(R.id.rvSkillList)));
    }

    /** J35: a tile tapped before the categories arrive (here they never do) opens nothing. */
    @Test
    public void workerTabWithoutCategories() {
        server.down(true);
        WorkerActivity tab = tab(R.id.llWorker);
        shadowOf(tab).clearNextStartedActivities();
        click(tab, R.id.llType5);
        click(tab, R.id.llTakecare);
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    /**
     * J36: a category's workers; every sort, the service-type popup and a place change reload the list; a row
     * reused for a five-star worker shows five stars.
     */
    @Test
    public void workerList() {
        String z = provider("13800000001", "1", "丙", "101:60:,");
        String y = provider("13800000002", "1", "乙", "101:60:,");
        provider("13800000003", "1", "甲", "102:60:,", "city", "上海市", "address", "外滩", "lat", "31.24",
                "lng", "121.49");
        finished(z, "13800000001", "101", 3, "5");
        finished(y, "13800000002", "101", 2, "1");
        WorkerActivity tab = tab(R.id.llWorker);
        until(() -> text(tab, R.id.typeName1).equals("助浴"));
        click(tab, R.id.llTakecare);
        WorkerListActivity list = next(tab);
        assertEquals("护理", text(list, R.id.tvServiceType));
        RecyclerView rows = list.findViewById(R.id.rvList);
        until(() -> names(rows, R.id.name).equals("甲,乙,丙"));
        sorts(list, "丙,甲,乙", "乙,丙,甲", "丙,乙,甲", "甲,乙,丙");
        assertEquals("智能排序", text(list, R.id.tvIntelligent_sorting));

        click(list, R.id.llServiceType);
        click(row(latestPopup().getContentView().findViewById(R.id.rvTypeList), 1));
        until(() -> names(rows, R.id.name).equals("甲"));
        assertEquals("助餐", text(list, R.id.tvServiceType));
        click(list, R.id.llServiceType);
        click(latestPopup().getContentView().findViewById(R.id.tvNoLimit));
        until(() -> names(rows, R.id.name).equals("甲,乙,丙"));

        click(list, R.id.llAddress);
        pickPlace(list, "北京站");
        assertEquals("北京站", text(list, R.id.tvAddress));
        until(() -> text(row(rows, 1), R.id.distance).equals("距离2.3km"));
        click(row(rows, 1));
        assertEquals(y, shadowOf(list).getNextStartedActivity().getStringExtra("id"));
        View reused = reused(rows, 1, 2);
        assertEquals("丙", text(reused, R.id.name));
        assertEquals(R.drawable.icon_star, image(reused, R.id.ivStar5));
    }

    /** J36 paging: ten rows a page, more at the end until the last page; a pull-down reloads page 1. */
    @Test
    public void workerListPages() {
        providerListPages(WorkerListActivity.class, "1", "护工", "101:60:,");
    }

    /**
     * J36: a page not loaded (offline, or its request failed) comes at the next pull-up; a pull-down offline
     * leaves an empty list that can still be scrolled; a page asked for while a pull-down's answer is on its
     * way is shown with that answer.
     */
    @Test
    public void workerListFailures() {
        for (int i = 10; i < 21; i++) {
            provider("138000000" + i, "1", "护工" + i, "101:60:,");
        }
        WorkerListActivity list = start(intent(WorkerListActivity.class).putExtra("sub_id", "101"));
        RecyclerView rows = list.findViewById(R.id.rvList);
        until(() -> count(rows) == 10);
        ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        pullUp(rows);
        shadowOf(network).setActiveNetworkInfo(wifi);
        server.down(true);
        rows.scrollBy(0, -100000);
        pullUp(rows);
        until(() -> list.page == 1); // the failed request has answered
        server.down(false);
        rows.scrollBy(0, -100000);
        pullUp(rows);
        until(() -> count(rows) == 11);

        offlinePullDown(rows);
        pageDuringRefresh(list, rows);
        until(() -> count(rows) == 11);
        later(100);
        assertTrue(rows.getChildCount() > 0);
    }

    /** J37: photo, medal, sex and age, stars, services (reserve), reviews, dial. */
    @Test
    public void workerDetail() throws Exception {
        login("13900000001", "123456");
        register("13800000001", "123456");
        String token = token("13800000001", "123456");
        upload(token, "user.worker.auth", "name", "王阿姨", "mobile", "13800000001", "id_card", "110101198001011224",
                "city", "北京市", "address", "天安门广场", "lat", "39.915", "lng", "116.404", "service_limit", "8",
                "photo_profile", png());
        server.approve("13800000001");
        server.call(token, "user.service.skill.set", "cart_str", "101:60:上门助浴,201:50:,");
        String uid = server.call(null, "user.login", "mobile", "13800000001", "password", "123456")
                .optJSONObject("response_data").optString("uid");
        finished(uid, "13800000001", "101", 10, "4");
        WorkerDetailActivity detail = start(intent(WorkerDetailActivity.class).putExtra("id", uid));
        // Glide clears the photo while it loads: wait for the loaded one
        until(() -> text(detail, R.id.tvUserAssessNumber).equals("(10)")
                && ((ImageView) detail.findViewById(R.id.ivPhoto)).getDrawable() != null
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
        assertEquals("服务很好", text(row(detail.findViewById(R.id.rvAssessList), 0), R.id.tvComment));

        click(row(detail.findViewById(R.id.rvServiceList), 0).findViewById(R.id.reserve));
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
        WorkerDetailActivity detail = start(intent(WorkerDetailActivity.class).putExtra("id", uid));
        until(() -> text(detail, R.id.tvUserAssessNumber).equals("(0)"));
        assertEquals("性别：男", text(detail, R.id.sex));
        assertEquals(R.drawable.icon_bronze_medal, image(detail, R.id.ivlevel));
        assertEquals("铜牌师傅", text(detail, R.id.tvlevel));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvNoCheck).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.llMore).getVisibility());
    }

    /**
     * J38: the reviews, ten a page, with photo preview; a pull-down reloads page 1; the two-star row reused for
     * a five-star review shows five stars, a reviewer's avatar row reused for one without shows the default head.
     */
    @Test
    public void reviews() throws Exception {
        String uid = provider("13800000001", "1", "王阿姨", "101:60:,");
        finished(uid, "13800000001", "101", 10, "4");
        String sn = finished(uid, "13800000001", "101", 1, null);
        upload(token("13911112222", "123456"), "user.order.comment.add", "order_sn", sn, "star", "5",
                "content", "有图有真相", "image0", png());
        WorkerDetailActivity detail = start(intent(WorkerDetailActivity.class).putExtra("id", uid));
        until(() -> text(detail, R.id.tvUserAssessNumber).equals("(11)"));
        click(detail, R.id.llMore);
        UserAssessActivity all = next(detail);
        RecyclerView rows = all.findViewById(R.id.rvAssessList);
        until(() -> count(all, R.id.rvAssessList) == 10);
        View first = row(rows, 0);
        assertEquals("有图有真相", text(first, R.id.tvComment));
        assertEquals(1, count(first.findViewById(R.id.pictures)));
        click(row(first.findViewById(R.id.pictures), 0));
        Intent preview = shadowOf(all).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getDataString().startsWith(server.baseUrl() + "/files/"));

        pullUp(rows);
        until(() -> count(all, R.id.rvAssessList) == 11);
        pullUp(rows);
        assertEquals(11, count(all, R.id.rvAssessList));

        finished(uid, "13800000001", "101", 1, "2");
        rows.scrollToPosition(0);
        later(100);
        pullDown(all.findViewById(R.id.refreshLayout));
        later(1000);
        until(() -> count(all, R.id.rvAssessList) == 10
                && image(row(rows, 0), R.id.ivStar3) == R.drawable.icon_unstar);
        View reused = reused(rows, 0, 1);
        assertEquals("有图有真相", text(reused, R.id.tvComment));
        assertEquals(R.drawable.icon_star, image(reused, R.id.ivStar5));

        register("13911113333", "123456");
        String plain = token("13911113333", "123456"), last = order(plain, uid, "101");
        server.payNotice(last);
        server.call(token("13800000001", "123456"), "service.order.accept", "order_sn", last);
        server.call(plain, "user.order.finish", "order_sn", last);
        server.call(plain, "user.order.comment.add", "order_sn", last, "star", "5", "content", "没有头像");
        upload(token("13911112222", "123456"), "center.user.reset.photo_profile", "photo", png());
        rows.scrollToPosition(0);
        later(100);
        pullDown(all.findViewById(R.id.refreshLayout));
        later(1000);
        until(() -> text(row(rows, 0), R.id.tvComment).equals("没有头像")
                && ((ImageView) row(rows, 1).findViewById(R.id.head)).getDrawable() != null
                && image(row(rows, 1), R.id.head) != R.drawable.head_default);
        assertEquals(R.drawable.head_default, image(reused(rows, 1, 0), R.id.head));
    }

    /**
     * J38: a pull-down offline leaves an empty list that can still be scrolled; a page asked for
     * while a pull-down's answer is on its way is shown with that answer.
     */
    @Test
    public void reviewsRefreshes() {
        String uid = provider("13800000001", "1", "王阿姨", "101:60:,");
        finished(uid, "13800000001", "101", 11, "4");
        UserAssessActivity all = start(intent(UserAssessActivity.class).putExtra("id", uid));
        RecyclerView rows = all.findViewById(R.id.rvAssessList);
        until(() -> count(rows) == 10);
        offlinePullDown(rows);
        pageDuringRefresh(all, rows);
        until(() -> count(rows) == 11);
        later(100);
        assertTrue(rows.getChildCount() > 0);
    }

    /**
     * Pulls the screen's list down and, before the server answers, drags the emptied list up for the next
     * page; then lets the server answer both.
     */
    private static void pageDuringRefresh(Activity screen, RecyclerView rows) {
        synchronized (server) { // the server answers no call until both are sent
            pullDown(screen.findViewById(R.id.refreshLayout));
            later(1000);
            dragUp(rows);
        }
    }
}
