package com.velvinia.yanglaobang.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.account.MyOrderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J25 reserve a service, J26 pay, and their rules: address, date and time slot required; unpaid stays. */
public class ReserveTest extends AppTest {

    /** J25: reserve on a worker's service row: address picked from the list, date, slot, remark; PayActivity opens. */
    @Test
    public void reservesAServiceFromWorkerDetail() {
        String worker = provider("13800000010", "1", "王师傅", "101:60:含洗浴用品,");
        login("13800000011", "123456");
        String token = token("13800000011", "123456");
        address(token);
        ReserveServiceActivity reserve = reserveFrom(worker);
        assertEquals("助浴", text(reserve, R.id.tvService));
        assertTrue(text(reserve, R.id.tvPrice).startsWith("价格：60"));

        pickAddress(reserve);
        assertEquals("天安门广场3号楼", text(reserve, R.id.tvAddress));
        pickDate(reserve, 2030, 4, 20);
        pickSlot(reserve, R.id.llTime2);
        type(reserve, R.id.etRemark, "请带上防滑垫");
        click(reserve, R.id.btnSubmit);
        until(() -> shadowOf(reserve).peekNextStartedActivity() != null);
        assertTrue(reserve.isFinishing());

        JSONObject order = orders(token, "1").optJSONObject(0);
        assertEquals("2030-05-20 09:00-10:00", order.optString("service_time") + " " + order.optString("between"));
        assertEquals(worker, order.optString("service_uid"));
        PayActivity pay = next(reserve);
        assertEquals(order.optString("order_sn"), pay.getIntent().getStringExtra("order_sn"));
        until(() -> pay.findViewById(R.id.llPay).getVisibility() == View.VISIBLE);
        assertTrue(text(pay, R.id.tvAmount).startsWith("¥60"));
    }

    /**
     * J26: the pay button of an unpaid order in My orders opens PayActivity; its WeChat request goes nowhere (no
     * WeChat) and the order stays unpaid; after the payment notice, PayActivity, resumed, returns RESULT_OK and
     * My orders shows the order under 待接单.
     */
    @Test
    public void payReturnsOkOnlyAfterThePaymentNotice() {
        String worker = provider("13800000012", "1", "李师傅", "102:45:,");
        login("13800000013", "123456");
        String sn = order(token("13800000013", "123456"), worker, "102");
        MyOrderActivity mine = start(MyOrderActivity.class);
        click(row(mine.findViewById(R.id.rvOrderList), 0).findViewById(R.id.btnPay));
        IntentForResult asked = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(67, asked.requestCode);
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, asked.intent).setup();
        PayActivity pay = controller.get();
        until(() -> pay.findViewById(R.id.llPay).getVisibility() == View.VISIBLE);
        assertEquals("订单号：" + sn, text(pay, R.id.tvOrderSn));

        click(pay, R.id.btnPay);
        untilToast("请先安装微信");
        controller.pause().resume();
        later(1000);
        assertEquals("1", orders(token("13800000013", "123456"), "1").optJSONObject(0).optString("status"));
        assertTrue(!pay.isFinishing());

        server.payNotice(sn);
        controller.pause().resume();
        until(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(sn, orders(token("13800000013", "123456"), "2").optJSONObject(0).optString("order_sn"));

        RecyclerView list = mine.findViewById(R.id.rvOrderList);
        RecyclerView.Adapter<?> unpaid = list.getAdapter();
        shadowOf(mine).receiveResult(asked.intent, shadowOf(pay).getResultCode(), null);
        assertEquals(1, ((TabLayout) mine.findViewById(R.id.tlMenu)).getSelectedTabPosition());
        until(() -> list.getAdapter() != unpaid);
        assertEquals("订单号：" + sn, text(row(list, 0), R.id.tvOrderNumber));
    }

    /** Rules: reserving needs login; submitting without address, date or time slot is refused and creates nothing. */
    @Test
    public void reserveNeedsLoginAddressDateAndSlot() {
        String worker = provider("13800000014", "1", "赵师傅", "103:80:,");
        assertEquals(LoginActivity.class.getName(), startedClass(tapReserve(worker)));

        login("13800000015", "123456");
        String token = token("13800000015", "123456");
        address(token);
        ReserveServiceActivity reserve = reserveFrom(worker);
        click(reserve, R.id.btnSubmit);
        untilToast("请选择服务地址");
        pickAddress(reserve);
        click(reserve, R.id.btnSubmit);
        untilToast("请选择服务日期");
        pickDate(reserve, 2030, 4, 21);
        click(reserve, R.id.btnSubmit);
        untilToast("请选择上门时间");
        later(1000);
        assertEquals(0, orders(token, "1").length());
        assertTrue(shadowOf(reserve).peekNextStartedActivity() == null);
    }

    // ---- helpers

    /** The worker's detail, opened as its lists open it, after a tap on reserve on its first service. */
    private static WorkerDetailActivity tapReserve(String worker) {
        WorkerDetailActivity detail = start(intent(WorkerDetailActivity.class).putExtra("id", worker));
        click(row(detail.findViewById(R.id.rvServiceList), 0).findViewById(R.id.reserve));
        return detail;
    }

    private static ReserveServiceActivity reserveFrom(String worker) {
        return next(tapReserve(worker));
    }

    /** The user's orders of that status on the server. */
    private static JSONArray orders(String token, String status) {
        return server.call(token, "user.order.list", "status", status, "page", "1").optJSONObject("response_data")
                .optJSONArray("list");
    }
}
