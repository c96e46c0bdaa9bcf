package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J40 worker orders, J41 company orders: header, status tabs, accept and refuse in the list and in the detail. */
public class EnterTest extends AppTest {

    /** J40: a worker accepts one order in the list and refuses another in the detail; each moves to its tab. */
    @Test
    public void workerAcceptsInListAndRefusesInDetail() {
        String uid = provider("13800000201", "1", "王师傅", "101:50:,");
        String[] sn = paidOrders(uid, "101", 2);
        login("13800000201", "123456");
        Activity enter = enter(R.id.llWorkerEnter);
        until(() -> text(enter, R.id.name).equals("王师傅"));
        assertEquals("累计服务0次", text(enter, R.id.serviceNumber));
        assertEquals(View.VISIBLE, enter.findViewById(R.id.ivStar5).getVisibility());

        answerInList(enter, sn[0], R.id.btnAccept, "您已接受此订单", 1);
        answerInDetail(enter, sn[1], R.id.btnCancel, "您已拒绝此订单", 2);
        assertEquals(Arrays.asList("3", "-1"), Arrays.asList(status(sn[0]), status(sn[1])));
        emptiesOnFailedTab(enter);
    }

    /** J41: a company refuses one order in the list and accepts another in the detail. */
    @Test
    public void companyRefusesInListAndAcceptsInDetail() {
        String uid = provider("13800000211", "2", "康乐中心", "201:80:,");
        String[] sn = paidOrders(uid, "201", 2);
        login("13800000211", "123456");
        Activity enter = enter(R.id.llCompanyEnter);
        until(() -> text(enter, R.id.name).equals("康乐中心"));

        answerInList(enter, sn[0], R.id.btnRefuse, "您已拒绝此订单", 2);
        answerInDetail(enter, sn[1], R.id.btnPay, "您已接受此订单", 1);
        assertEquals(Arrays.asList("-1", "3"), Arrays.asList(status(sn[0]), status(sn[1])));
        emptiesOnFailedTab(enter);
    }

    /**
     * The lists the jobs rest on: the header counts finished orders and shows the rating; ten orders a page
     * and the rest on scrolling; an order the user cancelled meanwhile is refused; a finished order sits
     * under the finished tab and its detail offers no answer.
     */
    @Test
    public void providerListRules() {
        String uid = provider("13800000221", "1", "李师傅", "103:60:,");
        String done = finished(uid, "13800000221", "103", 1, "3");
        String[] waiting = paidOrders(uid, "103", 11);
        login("13800000221", "123456");
        Activity enter = enter(R.id.llWorkerEnter);
        until(() -> text(enter, R.id.serviceNumber).equals("累计服务1次"));
        assertEquals(View.VISIBLE, enter.findViewById(R.id.ivStar3).getVisibility());
        assertEquals(View.GONE, enter.findViewById(R.id.ivStar4).getVisibility());

        RecyclerView list = enter.findViewById(R.id.rvOrderList);
        until(() -> shown(list).size() == 10);
        row(list, 0);
        pullUp(list);
        until(() -> shown(list).size() == 11);
        server.call(token("13900000001", "123456"), "user.order.cancel", "order_sn", waiting[0]);
        click(row(list, 10).findViewById(R.id.btnAccept));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        untilToast("该订单已处理");

        tapTab(enter, 3);
        until(() -> shown(list).equals(Arrays.asList("订单号：" + done)));
        click(row(list, 0));
        Activity detail = start(shadowOf(enter).getNextStartedActivityForResult().intent);
        assertEquals(View.GONE, detail.findViewById(R.id.llButton).getVisibility());
    }

    // ---- helpers

    /** n orders of one user for the provider's service, each paid (so waiting for the provider), oldest first. */
    private static String[] paidOrders(String uid, String subId, int n) {
        register("13900000001", "123456");
        String token = token("13900000001", "123456");
        String[] sn = new String[n];
        for (int i = 0; i < n; i++) {
            sn[i] = order(token, uid, subId);
            server.payNotice(sn[i]);
        }
        return sn;
    }

    /** The provider's order screen, opened from Mine's entry once Mine knows the role. */
    private static Activity enter(int entry) {
        MineActivity mine = mine();
        click(mine, entry);
        return next(mine);
    }

    /** Answers the waiting order in the list's row and confirms; the list then shows it under tab. */
    private static void answerInList(Activity enter, String sn, int button, String toast, int tab) {
        RecyclerView list = enter.findViewById(R.id.rvOrderList);
        until(() -> shown(list).contains("订单号：" + sn));
        click(row(list, shown(list).indexOf("订单号：" + sn)).findViewById(button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        untilToast(toast);
        showsUnder(enter, tab, sn);
    }

    /** Opens the waiting order's detail from the list, answers and confirms; the list then shows it under tab. */
    private static void answerInDetail(Activity enter, String sn, int button, String toast, int tab) {
        tapTab(enter, 0);
        RecyclerView list = enter.findViewById(R.id.rvOrderList);
        until(() -> shown(list).equals(Arrays.asList("订单号：" + sn)));
        click(row(list, 0));
        answer(enter, detail -> {
            assertEquals("订单号：" + sn, text(detail, R.id.tvOrderNumber));
            click(detail, button);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
            untilToast(toast);
        });
        showsUnder(enter, tab, sn);
    }

    /** Another tab empties the list at once, also when its orders fail to load. */
    private static void emptiesOnFailedTab(Activity enter) {
        server.down(true);
        tapTab(enter, 3);
        later(100);
        assertEquals(0, ((RecyclerView) enter.findViewById(R.id.rvOrderList)).getChildCount());
    }

    private static void showsUnder(Activity enter, int tab, String sn) {
        TabLayout tabs = enter.findViewById(R.id.tlMenu);
        until(() -> tabs.getSelectedTabPosition() == tab
                && shown((RecyclerView) enter.findViewById(R.id.rvOrderList)).equals(Arrays.asList("订单号：" + sn)));
    }

    /** The order numbers the list shows. */
    private static List<String> shown(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            numbers.add(text(row(list, i), R.id.tvOrderNumber));
        }
        return numbers;
    }

    /** The user's view of the order: its status from user.order.list, or "-1" when in no user tab. */
    private static String status(String sn) {
        String token = token("13900000001", "123456");
        for (String s : new String[]{"2", "3"}) {
            if (server.call(token, "user.order.list", "status", s).toString().contains(sn)) {
                return s;
            }
        }
        return "-1";
    }
}
