package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.util.CommonMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Consumer;

/** J21 real-name check, J22 service addresses, J23 my messages, J24 my comments. */
public class ProfileTest extends AppTest {

    /** Mine once user.info has answered (the rows' gates read its role and review status). */
    private static MineActivity mine() {
        MineActivity mine = start(MineActivity.class);
        until(() -> !text(mine, R.id.tvName).isEmpty());
        return mine;
    }

    /** Starts what the activity started for a result last, and hands its result back as the platform does. */
    private static Activity answer(Activity from, Consumer<Activity> use) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity started = start(intent);
        use.accept(started);
        until(started::isFinishing);
        shadowOf(from).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        return started;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Pulls up at the end of the list, as the user does for the next page. */
    private static void pullUp(RecyclerView list) {
        list.scrollBy(0, 100000);
        later(1000);
    }

    /** An order of the user, paid and taken by the worker through the server's calls. */
    private static String takenOrder(String userToken, String workerUid, String workerToken) {
        String sn = order(userToken, workerUid, "101");
        server.payNotice(sn);
        server.call(workerToken, "service.order.accept", "order_sn", sn);
        return sn;
    }

    /** Fills the check screen: name, ID number, and the camera screen's two ID photos. */
    private static void fillCheck(PersonCheckActivity check, String idCard) {
        type(check, R.id.etName, "张三");
        type(check, R.id.etCard, idCard);
        click(check, R.id.ivBefore);
        answer(check, camera -> { });
        click(check, R.id.ivBehind);
        answer(check, camera -> { });
    }

    @Test
    public void realNameCheck() {
        login("13800000021", "123456");
        MineActivity mine = mine();
        click(mine, R.id.rlPersonCheck);
        PersonCheckActivity check = next(mine);
        fillCheck(check, "110101195001011234");
        click(check, R.id.btnCheck);
        untilToast("信息已提交，正在审核中");
        assertTrue(check.isFinishing());
        assertEquals("1", server.call(CommonMethod.getData("token", null), "user.info")
                .optJSONObject("response_data").optString("auth_status"));
        assertNotNull(server.reviewFile("13800000021", "front_image"));
        assertNotNull(server.reviewFile("13800000021", "back_image"));

        click(mine(), R.id.rlPersonCheck);
        assertEquals("认证审核中，请耐心等待", ShadowToast.getTextOfLatestToast());
    }

    /** Blank fields and missing photos are refused on the screen, a wrong ID number by the server. */
    @Test
    public void realNameCheckRefusals() {
        login("13800000022", "123456");
        PersonCheckActivity check = start(PersonCheckActivity.class);
        click(check, R.id.btnCheck);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(check, R.id.etName, "张三");
        click(check, R.id.btnCheck);
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        type(check, R.id.etCard, "110101195001011234");
        click(check, R.id.btnCheck);
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
        click(check, R.id.ivBefore);
        answer(check, camera -> { });
        click(check, R.id.btnCheck);
        assertEquals("请上传身份证反面照片", ShadowToast.getTextOfLatestToast());

        fillCheck(check, "11010119501301123X");
        click(check, R.id.btnCheck);
        untilToast("身份证号格式不正确");
        assertFalse(check.isFinishing());
    }

    /** Mine's gate by review status: refused opens the check again, approved hides the row. */
    @Test
    public void realNameGateByStatus() {
        login("13800000023", "123456");
        PersonCheckActivity check = start(PersonCheckActivity.class);
        fillCheck(check, "110101195001011234");
        click(check, R.id.btnCheck);
        until(check::isFinishing);
        server.refuse("13800000023");
        MineActivity mine = mine();
        click(mine, R.id.rlPersonCheck);
        PersonCheckActivity again = next(mine);
        fillCheck(again, "110101195001011234");
        click(again, R.id.btnCheck);
        until(again::isFinishing);
        server.approve("13800000023");
        assertEquals(View.GONE, mine().findViewById(R.id.rlPersonCheck).getVisibility());
    }

    @Test
    public void serviceAddresses() {
        start(MainActivity.class);
        until(() -> CommonMethod.getData("lat", null) != null);
        login("13800000024", "123456");
        MineActivity mine = mine();
        click(mine, R.id.rlServiceAddress);
        ServiceAddressListActivity addresses = next(mine);
        RecyclerView list = list(addresses, R.id.rvAddressList);
        String[] place = new String[1];

        click(addresses, R.id.tvTip);
        answer(addresses, edit -> {
            type(edit, R.id.etName, "张三");
            type(edit, R.id.etPhone, "13900000000");
            click(edit, R.id.rlAddress);
            answer(edit, select -> {
                RecyclerView places = list(select, R.id.rvPoiList);
                until(() -> rows(places) > 0);
                place[0] = rowText(places, 0, R.id.tv_name);
                click(row(places, 0));
            });
            assertEquals(place[0], text(edit, R.id.tvAddress));
            type(edit, R.id.etDetailAddress, "3号楼");
            click(edit, R.id.btnSave);
        });
        until(() -> rows(list) == 1);
        assertEquals("张三", rowText(list, 0, R.id.tvName));
        assertEquals(place[0] + "3号楼", rowText(list, 0, R.id.tvAddress));

        click(row(list, 0).findViewById(R.id.ivEdit));
        answer(addresses, edit -> {
            assertEquals("13900000000", text(edit, R.id.etPhone));
            type(edit, R.id.etName, "李四");
            click(edit, R.id.btnSave);
        });
        until(() -> rowText(list, 0, R.id.tvName).equals("李四"));
        assertEquals(1, rows(list));
        click(row(list, 0));
        assertFalse(addresses.isFinishing());

        BroadcastNeedsActivity needs = start(BroadcastNeedsActivity.class);
        click(needs, R.id.rlAddress);
        answer(needs, picker -> {
            RecyclerView picks = list(picker, R.id.rvAddressList);
            until(() -> rows(picks) == 1);
            click(row(picks, 0));
        });
        assertEquals("李四  13900000000", text(needs, R.id.tvName));
        assertEquals(place[0] + "3号楼", text(needs, R.id.tvAddress));
    }

    /** The edit screen refuses a blank name or phone and a missing place; the server a wrong phone. */
    @Test
    public void addressRefusals() {
        start(MainActivity.class);
        until(() -> CommonMethod.getData("lat", null) != null);
        login("13800000025", "123456");
        AddressEditActivity edit = start(AddressEditActivity.class);
        click(edit, R.id.btnSave);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.etName, "张三");
        click(edit, R.id.btnSave);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.etPhone, "1390000");
        click(edit, R.id.btnSave);
        assertEquals("请选择服务地址", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.rlAddress);
        answer(edit, select -> {
            RecyclerView places = list(select, R.id.rvPoiList);
            until(() -> rows(places) > 0);
            click(row(places, 0));
        });
        click(edit, R.id.btnSave);
        assertEquals("请输入门牌号", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.etDetailAddress, "3号楼");
        click(edit, R.id.btnSave);
        untilToast("请输入正确的手机号");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void myMessages() {
        String worker = provider("13900000026", "1", "王师傅", "101:80:");
        login("13800000026", "123456");
        String user = token("13800000026", "123456"), staff = token("13900000026", "123456");
        String first = takenOrder(user, worker, staff);
        for (int i = 0; i < 4; i++) {
            server.call(user, "user.order.finish", "order_sn", takenOrder(user, worker, staff));
        }
        String refused = order(user, worker, "101");
        server.payNotice(refused);
        server.call(staff, "service.order.reject", "order_sn", refused);
        server.call(user, "user.order.finish", "order_sn", first);

        MineActivity mine = mine();
        click(mine, R.id.ivMessage);
        MyMessageActivity messages = next(mine);
        RecyclerView list = list(messages, R.id.rvMessageList);
        until(() -> rows(list) == 10);
        assertEquals("您的订单" + first + "已完成", rowText(list, 0, R.id.tvContent));
        assertEquals("您的订单" + refused + "已被服务方拒绝", rowText(list, 1, R.id.tvContent));
        pullUp(list);
        until(() -> rows(list) == 11);
        list.scrollToPosition(10);
        later(100);
        assertEquals("您的订单" + first + "已被接单", rowText(list, 10, R.id.tvContent));
        pullUp(list);
        pullUp(list);
        assertEquals(11, rows(list));
    }

    @Test
    public void myComments() throws IOException {
        String worker = provider("13900000027", "1", "王师傅", "101:80:");
        login("13800000027", "123456");
        String user = token("13800000027", "123456"), staff = token("13900000027", "123456");
        for (int i = 0; i < 10; i++) {
            String sn = takenOrder(user, worker, staff);
            server.call(user, "user.order.finish", "order_sn", sn);
            server.call(user, "user.order.comment.add", "order_sn", sn, "content", "第" + i + "次，很好", "star", "4");
        }
        String sn = takenOrder(user, worker, staff);
        server.call(user, "user.order.finish", "order_sn", sn);
        BroadcastCommentActivity comment = start(new Intent(RuntimeEnvironment.getApplication(),
                BroadcastCommentActivity.class).putExtra("service", "助浴").putExtra("order_sn", sn)
                .putExtra("picture", ""));
        click(row(list(comment, R.id.recycler), 0));
        Intent gallery = shadowOf(comment).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bath.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(comment).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        type(comment, R.id.etComment, "师傅很细心");
        click(comment, R.id.btnSubmit);
        untilToast("评价已发布");

        MineActivity mine = mine();
        click(mine, R.id.rlComment);
        MyCommentActivity comments = next(mine);
        RecyclerView list = list(comments, R.id.rvCommentList);
        until(() -> rows(list) == 10);
        assertEquals("订单号：" + sn, rowText(list, 0, R.id.tvOrder_sn));
        assertEquals("师傅很细心", rowText(list, 0, R.id.tvComment));
        RecyclerView photos = row(list, 0).findViewById(R.id.pictures);
        assertEquals(View.VISIBLE, photos.getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.pictures).getVisibility());
        click(row(photos, 0));
        Intent preview = shadowOf(comments).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getDataString().startsWith(server.baseUrl() + "/files/"));

        pullUp(list);
        until(() -> rows(list) == 11);
        pullUp(list);
        assertEquals(11, rows(list));
    }
}
