/*
 * Robolectric tests for the company tab, the company list, company detail and search, run against
 * companies and workers seeded on the test server. provider registers an account of type "2"
 * (company) or "1" (worker) with skill entries such as "101:80:上门助浴,", whose category and price
 * later show up as 助浴 and 价格：80元/次. finished adds completed orders with an optional rating; the
 * detail and list screens turn these into counts, medals and stars. Several tests bind a recycled
 * row to another item's data, to check that skills and stars from the earlier item do not linger.
 */
package com.velvinia.yanglaobang.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvinia.yanglaobang.AddressMapShowActivity;
import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.worker.ReserveServiceActivity;
import com.velvinia.yanglaobang.worker.UserAssessActivity;
import com.velvinia.yanglaobang.worker.WorkerDetailActivity;

import org.junit.Test;

/** J32 company tab, J33 company list, J34 company detail, J39 search, and the rules they rest on. */
public class CompanyTest extends AppTest {

    /**
     * J32: grid, recommended companies, hot services with the reserve button, place pick, search; a row reused for
     * a company without skills shows none.
     */
    @Test
    public void companyTab() {
        // The logged-in user is a different account from the two companies being listed.
        login("13900000001", "123456");
        // settleIn followed by approve yields a second company, 安心家政, which has no skills.
        settleIn("13800000002", "2", "安心家政");
        server.approve("13800000002");
        String uid = provider("13800000001", "2", "康乐养老院", "101:80:上门助浴,");
        CompanyActivity tab = tab(R.id.llCompany);
        // typeName20 holds the last category, so its text means the grid is filled; 康乐养老院 alone
        // has a skill, which gives one hot-sale row.
        until(() -> text(tab, R.id.typeName20).equals("聊天陪伴") && count(tab, R.id.rvRecommendCompany) == 2
                && count(tab, R.id.rvHotSale) == 1);
        assertEquals("助浴", text(tab, R.id.typeName1));
        assertEquals("康乐养老院", text(row(tab.findViewById(R.id.rvRecommendCompany), 0), R.id.tvName));
        click(row(tab.findViewById(R.id.rvRecommendCompany), 0));
        assertEquals(uid, shadowOf(tab).getNextStartedActivity().getStringExtra("id"));
        // The recommended company's row view is bound again to 安心家政, whose skill list must come
        // out empty, not 康乐养老院's.
        View reused = reused(tab.findViewById(R.id.rvRecommendCompany), 0, 1);
        assertEquals("安心家政", text(reused, R.id.tvName));
        assertEquals(0, count(reused.findViewById(R.id.rvSkillList)));

        click(row(tab.findViewById(R.id.rvHotSale), 0).findViewById(R.id.reserve));
        ReserveServiceActivity reserve = next(tab);
        assertEquals("助浴", text(reserve, R.id.tvService));
        // The reserve screen shows the hot service's category and its price of 80 per visit.
        assertEquals("价格：80元/次", text(reserve, R.id.tvPrice));

        click(tab, R.id.llLocation);
        pickPlace(tab, "北京站");
        assertEquals("北京站", text(tab, R.id.tvLocation));
        click(tab, R.id.llSearch);
        assertEquals(SearchActivity.class.getName(), startedClass(tab));
        // Type slot 8 passes the category code and name of its sub-category to the list.
        click(tab, R.id.llType8);
        Intent list = shadowOf(tab).getNextStartedActivity();
        assertEquals(CompanyListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("204", list.getStringExtra("sub_id"));
        assertEquals("擦玻璃", list.getStringExtra("name"));
    }

    /** J32: while the categories have not come (the server is down), a type slot or category tap opens nothing. */
    @Test
    public void gridTappedBeforeCategories() {
        server.down(true);
        CompanyActivity tab = start(CompanyActivity.class);
        click(tab, R.id.llType1);
        click(tab, R.id.llTakecare);
        // Neither tap recorded an intent, so nothing was opened.
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    /**
     * J33: a pull-down offline leaves no stale rows, and a pull-up after it shows page 2; a failed load-more is
     * tried again on the next one.
     */
    @Test
    public void companyListFailedRequests() {
        // Eleven companies, phones ending 10 to 20, fill one page of ten and one row of page 2.
        for (int i = 10; i < 21; i++) {
            provider("138000000" + i, "2", "护理站" + i, "101:80:,");
        }
        CompanyListActivity list = start(intent(CompanyListActivity.class).putExtra("sub_id", "101"));
        RecyclerView rows = list.findViewById(R.id.rvList);
        until(() -> count(rows) == 10);
        server.down(true);
        pullUp(rows);
        // A load-more that fails offline leaves page at 1, so the next pull-up asks for page 2
        // again.
        until(() -> list.page == 1);
        server.down(false);
        rows.scrollToPosition(0);
        // Lets the scroll settle, so the next pull-up is seen as a fresh one.
        later(100);
        pullUp(rows);
        // The retry succeeds and adds the eleventh row.
        until(() -> count(rows) == 11);

        // a reload offline empties the list at once, and a later pull-up shows page 2
        offlinePullDown(rows);
        // The adapter is kept so the wait below can tell when the list has been rebuilt.
        RecyclerView.Adapter<?> shown = rows.getAdapter();
        dragUp(rows);
        until(() -> rows.getAdapter() != shown);
        // A single row remains: the one company on page 2.
        assertEquals(1, count(rows));
    }

    /** J33 paging: ten rows a page, more at the end until the last page; a pull-down reloads page 1. */
    @Test
    public void companyListPages() {
        // The shared paging check runs with company accounts, type "2".
        providerListPages(CompanyListActivity.class, "2", "护理站", "101:80:,");
    }

    /**
     * J33: a category's companies; every sort, the service-type popup and a place change reload the list; a row
     * reused for a five-star company shows five stars.
     */
    @Test
    public void companyList() {
        // z and y are kept because their rows and ratings are checked later.
        String z = provider("13800000001", "2", "丙站", "101:80:,");
        String y = provider("13800000002", "2", "乙站", "101:80:,");
        // 甲站 is in Shanghai with another category, so it stands far from the other two and sorts
        // differently by distance.
        provider("13800000003", "2", "甲站", "102:80:,", "city", "上海市", "address", "外滩", "lat", "31.24",
                "lng", "121.49");
        // 丙站 gets three finished orders rated 5 and 乙站 two rated 1, which gives the sorts
        // different orders and 丙站 five stars.
        finished(z, "13800000001", "101", 3, "5");
        finished(y, "13800000002", "101", 2, "1");
        CompanyActivity tab = tab(R.id.llCompany);
        until(() -> text(tab, R.id.typeName1).equals("助浴"));
        click(tab, R.id.llTakecare);
        CompanyListActivity list = next(tab);
        assertEquals("护理", text(list, R.id.tvServiceType));
        RecyclerView rows = list.findViewById(R.id.rvList);
        until(() -> names(rows, R.id.name).equals("甲站,乙站,丙站"));
        // Each expected order follows one sort option in turn; every one of them reloads the list.
        sorts(list, "丙站,甲站,乙站", "乙站,丙站,甲站", "丙站,乙站,甲站", "甲站,乙站,丙站");

        // 保洁站 is added only now, so it first appears when the list reloads under no-limit.
        provider("13800000004", "2", "保洁站", "201:50:,");
        click(list, R.id.llServiceType);
        click(row(latestPopup().getContentView().findViewById(R.id.rvTypeList), 1));
        // The second entry in the type popup leaves only 甲站.
        until(() -> names(rows, R.id.name).equals("甲站"));
        click(list, R.id.llServiceType);
        click(latestPopup().getContentView().findViewById(R.id.tvNoLimit));
        // No-limit lists every category again and puts the label back to 服务类型.
        until(() -> names(rows, R.id.name).equals("保洁站,甲站,乙站,丙站"));
        assertEquals("服务类型", text(list, R.id.tvServiceType));
        assertEquals("距离0.5km", text(row(rows, 0), R.id.distance));

        click(list, R.id.llAddress);
        pickPlace(list, "北京站");
        assertEquals("北京站", text(list, R.id.tvAddress));
        // The picked place moves the origin, so the first row's distance changes from 0.5km to
        // 1.8km.
        until(() -> text(row(rows, 0), R.id.distance).equals("距离1.8km"));
        click(row(rows, 2));
        // After the place change, row 2 is 乙站.
        assertEquals(y, shadowOf(list).getNextStartedActivity().getStringExtra("id"));
        View reused = reused(rows, 2, 3);
        assertEquals("丙站", text(reused, R.id.name));
        // The row view is bound again to 丙站, and its fifth star shows filled for the five rating.
        assertEquals(R.drawable.icon_star, image(reused, R.id.ivStar5));
    }

    /** J34: banner, gold medal in gold, stars, intro, services, reviews, map, call. */
    @Test
    public void companyDetail() throws Exception {
        String uid = provider("13800000001", "2", "康乐养老院", "101:80:上门助浴,201:50:,");
        // Two photos fill the two banner pages; the text is shown as the introduction.
        upload(token("13800000001", "123456"), "inst.info.set", "base_info", "专业养老服务二十年",
                "service_limit", "5", "photo0", png(), "photo1", png());
        // Twenty finished orders rated 3 give the gold tier, three filled stars and twenty
        // reviews.
        finished(uid, "13800000001", "101", 20, "3");
        CompanyDetailActivity detail = start(intent(CompanyDetailActivity.class).putExtra("id", uid));
        until(() -> text(detail, R.id.tvUserAssessNumber).equals("(20)"));
        assertEquals("康乐养老院", text(detail, R.id.tvCompanyName));
        // The banner's first child is a ViewPager with one page per uploaded photo.
        assertEquals(2, ((ViewPager) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0))
                .getAdapter().getCount());
        assertEquals(R.drawable.icon_gold_medal, image(detail, R.id.tvCompanyLevel));
        assertEquals("金牌师傅", text(detail, R.id.tvLevelName));
        // The tier name takes the gold colour from the resources.
        assertEquals(detail.getResources().getColor(R.color.gold),
                ((TextView) detail.findViewById(R.id.tvLevelName)).getCurrentTextColor());
        assertEquals("累计服务20次", text(detail, R.id.tvServiceNumber));
        assertTrue(image(detail, R.id.ivStar3) != R.drawable.icon_unstar);
        assertEquals(R.drawable.icon_unstar, image(detail, R.id.ivStar4));
        assertEquals("专业养老服务二十年", text(detail, R.id.tvCompanyIntroduce));
        assertEquals("王府井2号", text(detail, R.id.tvAddress));
        assertEquals(2, count(detail, R.id.rvServiceList));
        // Row 1 is the second skill, shown per hour at 50.
        assertEquals("价格：50元/小时", text(row(detail.findViewById(R.id.rvServiceList), 1), R.id.price));
        assertEquals("服务很好", text(row(detail.findViewById(R.id.rvAssessList), 0), R.id.tvComment));

        click(row(detail.findViewById(R.id.rvServiceList), 0).findViewById(R.id.reserve));
        // Reserving without login opens the login screen.
        assertEquals(LoginActivity.class.getName(), startedClass(detail));
        click(detail, R.id.llMore);
        UserAssessActivity all = next(detail);
        // The full review list shows ten of the twenty reviews.
        until(() -> count(all, R.id.rvAssessList) == 10);
        assertEquals("服务很好", text(row(all.findViewById(R.id.rvAssessList), 0), R.id.tvComment));
        click(detail, R.id.rlAddress);
        AddressMapShowActivity map = next(detail);
        assertEquals("王府井2号", text(map, R.id.tvAddress));
        click(detail, R.id.llCall);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses the company account's phone number.
        assertEquals("tel:13800000001", dial.getDataString());
    }

    /** J34 tiers: bronze under 10 orders, silver from 10; no reviews shows "no review yet". */
    @Test
    public void companyMedalTiers() {
        String uid = provider("13800000001", "2", "康乐养老院", "101:80:,");
        Intent intent = intent(CompanyDetailActivity.class).putExtra("id", uid);
        CompanyDetailActivity bronze = start(intent);
        // With no finished orders the review count is (0): the bronze tier, the no-review text
        // shown and More hidden.
        until(() -> text(bronze, R.id.tvUserAssessNumber).equals("(0)"));
        assertEquals(R.drawable.icon_bronze_medal, image(bronze, R.id.tvCompanyLevel));
        assertEquals("铜牌师傅", text(bronze, R.id.tvLevelName));
        assertEquals(View.VISIBLE, bronze.findViewById(R.id.tvNoCheck).getVisibility());
        assertEquals(View.GONE, bronze.findViewById(R.id.llMore).getVisibility());

        // Ten finished orders with no rating move the company to silver, the lower bound of that
        // tier.
        finished(uid, "13800000001", "101", 10, null);
        // A fresh screen from the same intent picks up the new order count.
        CompanyDetailActivity silver = start(intent);
        until(() -> text(silver, R.id.tvServiceNumber).equals("累计服务10次"));
        assertEquals(R.drawable.icon_silver_medal, image(silver, R.id.tvCompanyLevel));
        assertEquals("银牌师傅", text(silver, R.id.tvLevelName));
        assertEquals(silver.getResources().getColor(R.color.silver),
                ((TextView) silver.findViewById(R.id.tvLevelName)).getCurrentTextColor());
    }

    /**
     * J39: a blank query is refused; companies by name, else workers by name; no match shows "no data"; a row
     * reused for a company without skills shows none.
     */
    @Test
    public void search() {
        String company = provider("13800000001", "2", "康乐养老院", "101:80:,");
        String worker = provider("13800000002", "1", "王阿姨", "101:60:,");
        CompanyActivity tab = start(CompanyActivity.class);
        click(tab, R.id.llSearch);
        SearchActivity search = next(tab);
        click(search, R.id.tvSearch);
        // An empty query is refused with a toast.
        untilToast("请输入搜索内容");

        type(search, R.id.etSearch, "康乐");
        click(search, R.id.tvSearch);
        // A company name match shows only the company list.
        until(() -> shown(search, R.id.rvCompanyResult) && count(search, R.id.rvCompanyResult) == 1);
        click(row(search.findViewById(R.id.rvCompanyResult), 0));
        assertEquals(company, shadowOf(search).getNextStartedActivity().getStringExtra("id"));

        type(search, R.id.etSearch, "王阿姨");
        click(search, R.id.tvSearch);
        // A name that matches no company falls back to workers, and the company list is hidden.
        until(() -> shown(search, R.id.rvWorkerResult));
        assertFalse(shown(search, R.id.rvCompanyResult));
        click(row(search.findViewById(R.id.rvWorkerResult), 0));
        Intent detail = shadowOf(search).getNextStartedActivity();
        // A worker row opens the worker detail with that worker's id.
        assertEquals(WorkerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(worker, detail.getStringExtra("id"));

        type(search, R.id.etSearch, "李");
        click(search, R.id.tvSearch);
        // No match anywhere shows only the no-data view.
        until(() -> shown(search, R.id.tvNoData));
        assertFalse(shown(search, R.id.rvCompanyResult) || shown(search, R.id.rvWorkerResult));

        settleIn("13800000003", "2", "康乐家政");
        server.approve("13800000003");
        type(search, R.id.etSearch, "康乐");
        click(search, R.id.tvSearch);
        // Both companies whose names contain 康乐 appear once the second is approved.
        until(() -> shown(search, R.id.rvCompanyResult) && count(search, R.id.rvCompanyResult) == 2);
        // A row view is bound again to 康乐家政, which has no skills, so none may be left over from
        // 康乐养老院.
        View reused = reused(search.findViewById(R.id.rvCompanyResult), 1, 0);
        assertEquals("康乐家政", text(reused, R.id.name));
        assertEquals(0, count(reused.findViewById(R.id.rvSkillList)));
    }

    /** J39: a later successful search hides "no data" and the other result list. */
    @Test
    public void laterSearchHidesEarlierResults() {
        provider("13800000001", "2", "康乐养老院", "101:80:,");
        provider("13800000002", "1", "王阿姨", "101:60:,");
        SearchActivity search = start(SearchActivity.class);
        // Each step pairs a query with the one outcome expected: w for workers, c for companies, n
        // for no data; the order switches between all three outcomes.
        String[][] steps = {{"王阿姨", "w"}, {"康乐", "c"}, {"李", "n"}, {"王阿姨", "w"}, {"李", "n"}, {"康乐", "c"}};
        for (String[] step : steps) {
            type(search, R.id.etSearch, step[0]);
            click(search, R.id.tvSearch);
            // The shown views are joined in a fixed w, c, n order, so a stale view left visible
            // makes the string differ.
            until(() -> ((shown(search, R.id.rvWorkerResult) ? "w" : "") + (shown(search, R.id.rvCompanyResult)
                    ? "c" : "") + (shown(search, R.id.tvNoData) ? "n" : "")).equals(step[1]));
        }
    }

    // ---- helpers

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
