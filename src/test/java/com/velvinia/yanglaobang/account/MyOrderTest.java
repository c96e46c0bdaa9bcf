package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.worker.WorkerDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

/** J27 my orders, J28 rate an order, and their rules: buttons by status and time, paging, blank comment. */
public class MyOrderTest extends AppTest {
    private static final String USER = "13800000021";
    private static final String WORKER = "13800000020";

    /**
     * J27: cancel an unpaid order whose date has passed, in the list and in its detail; pay one from its detail; finish a taken one after its time from the list and
     * from its detail, which shows the worker's card.
     */
    @Test
    public void cancelsPaysFinishesAndShowsTheProvider() {
        String worker = provider(WORKER, "1", "王师傅", "101:60:,");
        login(USER, "123456");
        String toPay = placed(worker, "2020-01-04", "09:00-10:00");
        String unpaid = placed(worker, "2020-01-03", "09:00-10:00");
        String done = taken(placed(worker, "2020-01-01", "09:00-10:00"));
        String late = taken(placed(worker, "2020-01-02", "09:00-10:00"));
        MyOrderActivity mine = start(MyOrderActivity.class);
        RecyclerView list = mine.findViewById(R.id.rvOrderList);

        click(row(list, 0).findViewById(R.id.btnCancel));
        RecyclerView.Adapter<?> shown = list.getAdapter();
        confirm("确定取消此订单吗？");
        untilToast("订单已取消");
        assertEquals("0", status(unpaid));
        until(() -> list.getAdapter() != shown);
        assertEquals(1, list.getAdapter().getItemCount());

        click(row(list, 0));
        OrderDetailActivity payable = start(shadowOf(mine).getNextStartedActivityForResult().intent);
        click(payable, R.id.btnCancel);
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertEquals("确定取消此订单吗？", ((TextView) cancel.getWindow().findViewById(R.id.tvTip)).getText().toString());
        click(cancel.getWindow().findViewById(R.id.btnCancel));
        click(payable, R.id.btnPay);
        IntentForResult pay = shadowOf(payable).getNextStartedActivityForResult();
        assertEquals(67, pay.requestCode);
        assertEquals(toPay, pay.intent.getStringExtra("order_sn"));
        shadowOf(payable).receiveResult(pay.intent, Activity.RESULT_OK, null);
        assertTrue(payable.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payable).getResultCode());

        tab(mine, 2);
        View taken = row(list, 1);
        assertEquals("完成订单", text(taken, R.id.btnCancel));
        click(taken.findViewById(R.id.btnCancel));
        confirm("确定此订单的服务已完成吗？");
        untilToast("订单已完成");
        assertEquals("4", status(done));

        until(() -> list.getAdapter().getItemCount() == 1);
        click(row(list, 0));
        IntentForResult asked = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(MyOrderActivity.CODE_RESULT_REQUEST, asked.requestCode);
        OrderDetailActivity detail = start(asked.intent);
        until(() -> "王师傅".equals(text(detail, R.id.tvName)));
        assertEquals("订单号：" + late, text(detail, R.id.tvOrderNumber));
        assertEquals("联系方式：" + WORKER, text(detail, R.id.tvDial));
        assertEquals(View.GONE, detail.findViewById(R.id.companyLayout).getVisibility());
        assertEquals("完成订单", text(detail, R.id.btnCancel));
        click(detail, R.id.btnCancel);
        confirm("确定此订单的服务已完成吗？");
        until(detail::isFinishing);
        assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());
        assertEquals("4", status(late));
    }

    /** J28: four stars, text and three photos; the order moves to the rated tab; the worker shows the review. */
    @Test
    public void ratesAnOrderWithPhotos() throws Exception {
        String worker = provider(WORKER, "1", "王师傅", "101:60:,");
        login(USER, "123456");
        String sn = finished(placed(worker, "2020-01-01", "09:00-10:00"));
        MyOrderActivity mine = start(MyOrderActivity.class);
        tab(mine, 3);
        RecyclerView list = mine.findViewById(R.id.rvOrderList);
        click(row(list, 0).findViewById(R.id.btnComment));
        IntentForResult asked = shadowOf(mine).getNextStartedActivityForResult();
        BroadcastCommentActivity rate = start(asked.intent);
        assertEquals("订单号：" + sn, text(rate, R.id.tvOrderNumber));

        click(((ViewGroup) rate.findViewById(R.id.ratingbar)).getChildAt(3));
        type(rate, R.id.etComment, "王师傅很细心");
        RecyclerView photos = rate.findViewById(R.id.recycler);
        click(row(photos, 0));
        pictures(rate, "a", "b", "c");
        assertEquals(3, photos.getAdapter().getItemCount());
        click(rate, R.id.btnSubmit);
        untilToast("评价已发布");
        assertTrue(rate.isFinishing());

        shadowOf(mine).receiveResult(asked.intent, shadowOf(rate).getResultCode(), null);
        assertEquals(4, ((TabLayout) mine.findViewById(R.id.tlMenu)).getSelectedTabPosition());
        assertEquals("订单号：" + sn, text(row(list, 0), R.id.tvOrderNumber));
        assertEquals("5", status(sn));
        JSONObject review = server.call(null, "service.worker.comment.list", "service_uid", worker, "page", "1")
                .optJSONObject("response_data").optJSONArray("list").optJSONObject(0);
        assertEquals("4", review.optString("star"));
        assertEquals(3, review.optJSONArray("comment_photo").length());
        WorkerDetailActivity detail = start(intent(WorkerDetailActivity.class).putExtra("id", worker));
        assertEquals("王师傅很细心", text(row(detail.findViewById(R.id.rvAssessList), 0), R.id.tvComment));
    }

    /**
     * Rules: each tab's buttons (unpaid: cancel and pay; waiting: cancel; taken: cancel before the slot, finish
     * after it, none during it or when its slot can't be read; to rate: comment; rated: none), also on a row
     * reused for another order; eleven orders come in two pages; a blank comment is refused.
     */
    @Test
    public void buttonsFollowStatusAndTime() {
        String worker = provider(WORKER, "1", "王师傅", "101:60:,");
        login(USER, "123456");
        for (int i = 0; i < 11; i++) {
            placed(worker, "2099-01-01", "09:00-10:00");
        }
        server.payNotice(placed(worker, "2099-01-01", "09:00-10:00"));
        taken(placed(worker, "2099-01-01", "全天"));
        String before = taken(placed(worker, "2099-01-01", "09:00-10:00"));
        String after = taken(placed(worker, "2020-01-01", "09:00-10:00"));
        // the list compares the slot with new Date(), the wall clock, and parses it leniently (an end past
        // 24:00 falls on the next day): a slot from two hours ago to two hours ahead holds at any time of day
        LocalDateTime from = LocalDateTime.now().minusHours(2);
        String during = taken(placed(worker, from.toLocalDate().toString(), String.format("%02d:%02d-%02d:%02d",
                from.getHour(), from.getMinute(), from.getHour() + 4, from.getMinute())));
        String rate = finished(placed(worker, "2020-01-02", "09:00-10:00"));
        String rated = finished(placed(worker, "2020-01-03", "09:00-10:00"));
        server.call(token(USER, "123456"), "user.order.comment.add", "order_sn", rated, "content", "好", "star", "5");

        MyOrderActivity mine = start(MyOrderActivity.class);
        RecyclerView list = mine.findViewById(R.id.rvOrderList);
        assertButtons(row(list, 0), "取消", true, false);
        assertEquals(10, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // a failed load of page 2 leaves it to the next pull-up
        server.down(true);
        pullUp(list);
        untilToast("网络出错，请重试");
        server.down(false);
        list.scrollBy(0, -100);
        pullUp(list);
        until(() -> list.getAdapter().getItemCount() == 11);
        // another tab empties the list at once, also when its orders fail to load
        server.down(true);
        ShadowToast.reset();
        tapTab(mine, 4);
        untilToast("网络出错，请重试");
        later(100);
        assertEquals(0, list.getChildCount());
        server.down(false);

        tab(mine, 1);
        assertButtons(row(list, 0), "取消", false, false);
        tab(mine, 2);
        until(() -> list.getAdapter().getItemCount() == 4);
        assertButtons(row(list, 2), "取消", false, false);
        assertEquals("订单号：" + before, text(row(list, 2), R.id.tvOrderNumber));
        assertButtons(row(list, 1), "完成订单", false, false);
        assertEquals("订单号：" + after, text(row(list, 1), R.id.tvOrderNumber));
        assertEquals("订单号：" + during, text(row(list, 0), R.id.tvOrderNumber));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.llButton).getVisibility());
        assertEquals(View.VISIBLE, reused(list, 0, 2).findViewById(R.id.llButton).getVisibility());
        assertButtons(reused(list, 1, 2), "取消", false, false);
        assertEquals(View.GONE, reused(list, 2, 3).findViewById(R.id.llButton).getVisibility());
        tab(mine, 3);
        assertButtons(row(list, 0), null, false, true);
        tab(mine, 4);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.llButton).getVisibility());

        tab(mine, 3);
        click(row(list, 0).findViewById(R.id.btnComment));
        BroadcastCommentActivity comment = start(shadowOf(mine).getNextStartedActivityForResult().intent);
        type(comment, R.id.etComment, "  ");
        click(comment, R.id.btnSubmit);
        untilToast("请输入评价内容");
        later(1000);
        assertEquals("4", status(rate));
        assertTrue(!comment.isFinishing());
    }

    // ---- helpers

    /** An order of the user for the worker's service 101 at that date and slot, by the server's call. */
    private static String placed(String worker, String date, String between) {
        String token = token(USER, "123456");
        return server.call(token, "user.order.create", "service_id", worker, "sub_id", "101",
                "address_id", address(token), "service_time", date, "between", between, "remark", "")
                .optJSONObject("response_data").optString("order_sn");
    }

    /** Paid (the payment notice) and accepted by the worker. */
    private static String taken(String sn) {
        server.payNotice(sn);
        server.call(token(WORKER, "123456"), "service.order.accept", "order_sn", sn);
        return sn;
    }

    /** Taken, then finished by the user. */
    private static String finished(String sn) {
        server.call(token(USER, "123456"), "user.order.finish", "order_sn", taken(sn));
        return sn;
    }

    /** The order's status, looked up in the user's five tabs ("0" when in none). */
    private static String status(String sn) {
        for (String s : new String[]{"1", "2", "3", "4", "5"}) {
            if (server.call(token(USER, "123456"), "user.order.list", "status", s, "page", "1").toString()
                    .contains("\"" + sn + "\"")) {
                return s;
            }
        }
        return "0";
    }

    private static void tab(MyOrderActivity mine, int position) {
        ((TabLayout) mine.findViewById(R.id.tlMenu)).getTabAt(position).select();
        RecyclerView list = mine.findViewById(R.id.rvOrderList);
        RecyclerView.Adapter<?> old = list.getAdapter();
        until(() -> list.getAdapter() != old);
    }

    /** Taps OK in the confirm dialog after checking its question. */
    private static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.getWindow().findViewById(R.id.tvTip)).getText().toString());
        click(dialog.getWindow().findViewById(R.id.btnOk));
    }

    /** The row's cancel button shows with that label (null: hidden), pay and comment as given. */
    private static void assertButtons(View row, String cancel, boolean pay, boolean comment) {
        assertEquals(cancel == null ? View.GONE : View.VISIBLE, row.findViewById(R.id.btnCancel).getVisibility());
        if (cancel != null) {
            assertEquals(cancel, text(row, R.id.btnCancel));
        }
        assertEquals(pay ? View.VISIBLE : View.GONE, row.findViewById(R.id.btnPay).getVisibility());
        assertEquals(comment ? View.VISIBLE : View.GONE, row.findViewById(R.id.btnComment).getVisibility());
    }
}
