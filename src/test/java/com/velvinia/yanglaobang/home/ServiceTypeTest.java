package com.velvinia.yanglaobang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.company.CompanyDetailActivity;
import com.velvinia.yanglaobang.worker.WorkerDetailActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J05: a category's sub-categories and its company and worker pages. */
public class ServiceTypeTest extends AppTest {

    /** J05: Clean lists its own sub-categories and providers only; a sub-category filters; rows open details. */
    @Test
    public void categoryListsItsProviders() {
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
        until(() -> names(subs, R.id.tvService).equals(Arrays.asList("日常保洁", "深度保洁", "家电清洗", "擦玻璃")));

        RecyclerView companies = list(type, CompanyServiceTypeFragment.class);
        until(() -> names(companies, R.id.name).equals(Arrays.asList("洁净家政")));
        click(row(companies, 0));
        Activity detail = next(type);
        assertTrue(detail instanceof CompanyDetailActivity);
        assertEquals(company, detail.getIntent().getStringExtra("id"));
        until(() -> text(detail, R.id.tvCompanyName).equals("洁净家政"));

        click(type, R.id.tvWorker);
        RecyclerView workers = list(type, WorkerServiceTypeFragment.class);
        until(() -> names(workers, R.id.name).equals(Arrays.asList("李师傅", "张师傅")));
        click(row(subs, 3));
        until(() -> names(workers, R.id.name).equals(Arrays.asList("李师傅")));
        click(row(workers, 0));
        Activity worker = next(type);
        assertTrue(worker instanceof WorkerDetailActivity);
        assertEquals(glass, worker.getIntent().getStringExtra("id"));
        until(() -> text(worker, R.id.name).equals("李师傅"));
    }

    /** Pages of ten load at the list's end; a pull-down drops the sub-category and reloads the whole category. */
    @Test
    public void pagingAndPullDown() {
        for (int i = 0; i < 11; i++) {
            provider("139000001" + (10 + i), "2", "机构" + i, i == 0 ? "302:50:," : "301:50:,");
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.llRepair);
        ServiceTypeActivity type = next(main);
        RecyclerView subs = type.findViewById(R.id.rvServiceType);
        RecyclerView companies = list(type, CompanyServiceTypeFragment.class);
        until(() -> companies.getAdapter() != null && companies.getAdapter().getItemCount() == 10);
        companies.scrollBy(0, 100000);
        later(1000);
        until(() -> companies.getAdapter().getItemCount() == 11);

        click(row(subs, 1));
        until(() -> names(companies, R.id.name).equals(Arrays.asList("机构0")));
        pullDown((View) companies.getParent());
        later(1000);
        until(() -> companies.getAdapter().getItemCount() == 10);
    }

    /** A finger drag down the list's refresh layout. */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 800; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    private static RecyclerView list(ServiceTypeActivity type, Class<? extends Fragment> page) {
        for (Fragment fragment : type.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.rvServiceList);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** The texts of that view in the list's laid-out rows. */
    private static List<String> names(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, int position) {
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
