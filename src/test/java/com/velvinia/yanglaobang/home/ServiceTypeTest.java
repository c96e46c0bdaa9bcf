/*
 * Drives the category screen end to end: providers are seeded on the test server, the home tile
 * opens ServiceTypeActivity, and its company and worker pages are reached by fragment class
 * through `list`. The tests check that a category lists only its own sub-categories and providers,
 * that a sub-category narrows the page, and that rows open detail screens carrying the provider
 * id. They also cover paging by ten, a pull-down that reloads the whole category, and lists
 * emptied by a failed reload. Every list check polls with `until`, because rows arrive only after
 * the screen has started.
 */
package com.velvinia.yanglaobang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.company.CompanyDetailActivity;
import com.velvinia.yanglaobang.worker.WorkerDetailActivity;

import org.junit.Test;

import java.util.Arrays;

/** J05: a category's sub-categories and its company and worker pages. */
public class ServiceTypeTest extends AppTest {

    /** J05: Clean lists its own sub-categories and providers only; a sub-category filters; rows open details. */
    @Test
    public void categoryListsItsProviders() {
        // Role "2" providers show on the company page and role "1" providers on the worker page,
        // as the expected names show. Only the 2xx entries appear under Clean, so both 101
        // providers must stay out of every list here.
        provider("13900000011", "2", "护理之家", "101:80:,");
        String company = provider("13900000012", "2", "洁净家政", "201:50:,");
        provider("13900000013", "1", "张师傅", "201:40:,");
        String glass = provider("13900000014", "1", "李师傅", "204:30:,");
        provider("13900000015", "1", "王护工", "101:60:,");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.llClean);
        ServiceTypeActivity type = next(main);
        assertEquals("保洁", text(type, R.id.tvTitle));
        RecyclerView subs = type.findViewById(R.id.rvServiceType);
        until(() -> names(subs, R.id.tvService).equals("日常保洁,深度保洁,家电清洗,擦玻璃"));

        RecyclerView companies = list(type, CompanyServiceTypeFragment.class);
        until(() -> names(companies, R.id.name).equals("洁净家政"));
        // The company row opens CompanyDetailActivity, and its "id" extra must be the id that
        // seeding returned for that company.
        click(row(companies, 0));
        Activity detail = next(type);
        assertTrue(detail instanceof CompanyDetailActivity);
        assertEquals(company, detail.getIntent().getStringExtra("id"));
        until(() -> text(detail, R.id.tvCompanyName).equals("洁净家政"));

        click(type, R.id.tvWorker);
        RecyclerView workers = list(type, WorkerServiceTypeFragment.class);
        // The expected order is the server's, not the seeding order: 李师傅 was seeded after 张师傅 but
        // is listed first.
        until(() -> names(workers, R.id.name).equals("李师傅,张师傅"));
        // Row 3 is 擦玻璃, the fourth sub-category above. Tapping it narrows the already shown worker
        // page to the one provider seeded with 204.
        click(row(subs, 3));
        until(() -> names(workers, R.id.name).equals("李师傅"));
        click(row(workers, 0));
        Activity worker = next(type);
        assertTrue(worker instanceof WorkerDetailActivity);
        assertEquals(glass, worker.getIntent().getStringExtra("id"));
        until(() -> text(worker, R.id.name).equals("李师傅"));
    }

    /** Pages of ten load at the list's end; a pull-down drops the sub-category and reloads the whole category. */
    @Test
    public void pagingAndPullDown() {
        // Eleven companies is one more than a page of ten, so the pull-up must add exactly one
        // row. Only 机构0 gets 302, which makes the second sub-category filter down to it alone.
        for (int i = 0; i < 11; i++) {
            provider("139000001" + (10 + i), "2", "机构" + i, i == 0 ? "302:50:," : "301:50:,");
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.llRepair);
        ServiceTypeActivity type = next(main);
        RecyclerView subs = type.findViewById(R.id.rvServiceType);
        RecyclerView companies = list(type, CompanyServiceTypeFragment.class);
        until(() -> count(companies) == 10);
        pullUp(companies);
        until(() -> count(companies) == 11);

        click(row(subs, 1));
        until(() -> names(companies, R.id.name).equals("机构0"));
        // The pull-down goes to the list's parent, the view that owns the refresh gesture.
        // Afterwards the sub-category filter is gone and the first page of all eleven companies
        // comes back, giving ten rows rather than one.
        pullDown((View) companies.getParent());
        later(1000);
        until(() -> count(companies) == 10);
    }

    /** J05: a pull-down empties each page at once; when the reload fails, a scroll finds no stale rows. */
    @Test
    public void failedPullDownEmptiesTheLists() {
        for (int i = 0; i < 8; i++) {
            // Indexes 0–3 are companies and 4–7 are workers, all in one sub-category, so each page
            // starts with exactly four rows.
            provider("1390000021" + i, i < 4 ? "2" : "1", "机构" + i, "301:50:,");
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.llRepair);
        ServiceTypeActivity type = next(main);
        for (Class<? extends Fragment> page : Arrays.asList(CompanyServiceTypeFragment.class,
                WorkerServiceTypeFragment.class)) {
            RecyclerView rows = list(type, page);
            until(() -> count(rows) == 4);
            row(rows, 0);
            failedPullDown(rows);
        }
    }

    /**
     * Returns the rvServiceList of the first attached fragment of the given class, or fails the
     * test with the page's simple name. The last test reaches the worker page without tapping its
     * tab, so both pages are attached as soon as the screen starts.
     */
    private static RecyclerView list(ServiceTypeActivity type, Class<? extends Fragment> page) {
        for (Fragment fragment : type.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.rvServiceList);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }
}
