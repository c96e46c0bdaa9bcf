/*
 * Robolectric tests that drive the account screens for the real-name check, service addresses, my
 * messages and my comments against the test server inherited from AppTest. Each test logs in with
 * its own phone number and prepares orders, comments or reviews through server.call before opening
 * a screen. The tests then check what the screen shows, such as toasts, list rows and whether an
 * activity is finishing, and confirm the result by asking the server again. takenOrder builds the
 * paid and accepted orders the message and comment tests need, and fillCheck fills the check form
 * for the three real-name tests.
 */
package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.util.CommonMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** J21 real-name check, J22 service addresses, J23 my messages, J24 my comments. */
public class ProfileTest extends AppTest {

    /** An order of the user, paid and taken by the worker through the server's calls. */
    private static String takenOrder(String userToken, String workerUid, String workerToken) {
        // The order is for service "101", the skill the providers in this file are given
        // ("101:80:"). It then gets its payment notice and is accepted by the worker.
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
        // The camera screen each click starts is answered without doing anything on it, and that
        // counts as a photo: in realNameCheckRefusals, one such answer moves the refusal from the
        // front photo to the back photo.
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
        // This ID number is the one the server accepts; realNameCheckRefusals uses a variant of it
        // that the server refuses.
        fillCheck(check, "110101195001011234");
        click(check, R.id.btnCheck);
        untilToast("信息已提交，正在审核中");
        assertTrue(check.isFinishing());
        // After the submit, the user's auth_status on the server is "1". A new Mine screen then
        // shows the pending message instead of opening the check.
        assertEquals("1", server.call(CommonMethod.getData("token", null), "user.info")
                .optJSONObject("response_data").optString("auth_status"));
        // The server kept both uploaded ID photos under the names front_image and back_image.
        assertNotNull(server.reviewFile("13800000021", "front_image"));
        assertNotNull(server.reviewFile("13800000021", "back_image"));

        assertEquals("认证审核中，请耐心等待", tap(mine(), R.id.rlPersonCheck));
    }

    /** Blank fields and missing photos are refused on the screen, a wrong ID number by the server. */
    @Test
    public void realNameCheckRefusals() {
        login("13800000022", "123456");
        PersonCheckActivity check = start(PersonCheckActivity.class);
        // Each tap reports only the first thing still missing, in the order name, ID number, front
        // photo, back photo. So each step fills one more field and expects the next message.
        assertEquals("请输入姓名", tap(check, R.id.btnCheck));
        type(check, R.id.etName, "张三");
        assertEquals("请输入身份证号", tap(check, R.id.btnCheck));
        type(check, R.id.etCard, "110101195001011234");
        assertEquals("请上传身份证正面照片", tap(check, R.id.btnCheck));
        click(check, R.id.ivBefore);
        answer(check, camera -> { });
        assertEquals("请上传身份证反面照片", tap(check, R.id.btnCheck));

        // This number differs from the accepted one only in four date digits and a final X. It
        // passes every check on the screen but is refused by the server, and the screen stays
        // open.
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
        // The refusal is made only once the submit has finished the screen.
        until(check::isFinishing);
        server.refuse("13800000023");
        MineActivity mine = mine();
        click(mine, R.id.rlPersonCheck);
        PersonCheckActivity again = next(mine);
        fillCheck(again, "110101195001011234");
        click(again, R.id.btnCheck);
        until(again::isFinishing);
        // The approval is made after the second submit. The row is then checked on a Mine screen
        // obtained after the approval.
        server.approve("13800000023");
        assertEquals(View.GONE, mine().findViewById(R.id.rlPersonCheck).getVisibility());
    }

    @Test
    public void serviceAddresses() {
        start(MainActivity.class);
        // Waits until a latitude has been saved through CommonMethod before any address screen is
        // opened.
        until(() -> CommonMethod.getData("lat", null) != null);
        login("13800000024", "123456");
        MineActivity mine = mine();
        click(mine, R.id.rlServiceAddress);
        ServiceAddressListActivity addresses = next(mine);
        RecyclerView list = addresses.findViewById(R.id.rvAddressList);
        // A one-element array lets the nested lambdas store the picked place name, because a local
        // captured by a lambda must be effectively final.
        String[] place = new String[1];

        // The tvTip view on the address list opens the edit screen for a new address.
        click(addresses, R.id.tvTip);
        answer(addresses, edit -> {
            type(edit, R.id.etName, "张三");
            type(edit, R.id.etPhone, "13900000000");
            click(edit, R.id.rlAddress);
            answer(edit, select -> {
                RecyclerView places = select.findViewById(R.id.rvPoiList);
                until(() -> count(places) > 0);
                place[0] = text(row(places, 0), R.id.tv_name);
                click(row(places, 0));
            });
            assertEquals(place[0], text(edit, R.id.tvAddress));
            type(edit, R.id.etDetailAddress, "3号楼");
            click(edit, R.id.btnSave);
        });
        until(() -> count(list) == 1);
        assertEquals("张三", text(row(list, 0), R.id.tvName));
        // The list row joins the place name and the door number with nothing between them.
        assertEquals(place[0] + "3号楼", text(row(list, 0), R.id.tvAddress));

        // The edit screen opens with the saved phone filled in. Only the name is changed, and the
        // list still has one row afterwards, so saving an existing address replaces it rather than
        // adding one.
        click(row(list, 0).findViewById(R.id.ivEdit));
        answer(addresses, edit -> {
            assertEquals("13900000000", text(edit, R.id.etPhone));
            type(edit, R.id.etName, "李四");
            click(edit, R.id.btnSave);
        });
        until(() -> text(row(list, 0), R.id.tvName).equals("李四"));
        assertEquals(1, count(list));
        click(row(list, 0));
        // Tapping a row on this screen leaves it open. The picker opened from
        // BroadcastNeedsActivity below closes on a row tap and fills that form instead.
        assertFalse(addresses.isFinishing());

        BroadcastNeedsActivity needs = start(BroadcastNeedsActivity.class);
        click(needs, R.id.rlAddress);
        answer(needs, picker -> {
            RecyclerView picks = picker.findViewById(R.id.rvAddressList);
            until(() -> count(picks) == 1);
            click(row(picks, 0));
        });
        // The needs form shows the name and the phone separated by two spaces.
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
        assertEquals("请输入姓名", tap(edit, R.id.btnSave));
        type(edit, R.id.etName, "张三");
        assertEquals("请输入手机号", tap(edit, R.id.btnSave));
        // A seven-digit phone number passes every check on the screen. Only the server refuses it,
        // at the end of the test.
        type(edit, R.id.etPhone, "1390000");
        assertEquals("请选择服务地址", tap(edit, R.id.btnSave));
        click(edit, R.id.rlAddress);
        answer(edit, select -> {
            RecyclerView places = select.findViewById(R.id.rvPoiList);
            until(() -> count(places) > 0);
            click(row(places, 0));
        });
        assertEquals("请输入门牌号", tap(edit, R.id.btnSave));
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
        // The first order stays taken until every other message exists, then finishes last. That
        // yields 11 messages: five for being taken, four plus one for being finished, and one for
        // the refusal. The newest is first's completion at row 0 and the oldest is first's
        // acceptance at row 10.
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
        RecyclerView list = messages.findViewById(R.id.rvMessageList);
        // Ten rows are the first page; the eleventh comes only with page 2.
        until(() -> count(list) == 10);
        assertEquals("您的订单" + first + "已完成", text(row(list, 0), R.id.tvContent));
        assertEquals("您的订单" + refused + "已被服务方拒绝", text(row(list, 1), R.id.tvContent));
        // a failed load of page 2 leaves it to the next pull-up
        server.down(true);
        pullUp(list);
        untilToast("网络出错，请重试");
        server.down(false);
        dragUp(list);
        until(() -> count(list) == 11);
        // Scrolling to the end gives row 10 a view before its text is read.
        list.scrollToPosition(10);
        later(100);
        assertEquals("您的订单" + first + "已被接单", text(row(list, 10), R.id.tvContent));
        // Two more pull-ups leave the count at 11, because there is no page 3.
        pullUp(list);
        pullUp(list);
        assertEquals(11, count(list));

        // a failed reload empties the list at once, and a later pull-up shows page 2
        ShadowToast.reset();
        failedPullDown(list);
        untilToast("网络出错，请重试");
        server.down(false);
        // The adapter in place is kept so the wait below can tell when the list has been rebuilt.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        dragUp(list);
        until(() -> list.getAdapter() != shown);
        // After the failed reload, row 0 holds the oldest message, which is the only item of page
        // 2. So the pull-up loaded page 2 into the emptied list rather than reloading page 1.
        assertEquals("您的订单" + first + "已被接单", text(row(list, 0), R.id.tvContent));
    }

    @Test
    public void myComments() throws IOException {
        String worker = provider("13900000027", "1", "王师傅", "101:80:");
        login("13800000027", "123456");
        String user = token("13800000027", "123456"), staff = token("13900000027", "123456");
        // Ten orders get four-star comments through the server. An eleventh, commented on screen
        // with a photo, becomes the newest of 11 comments, so it is row 0 and the rest reach page
        // 2.
        for (int i = 0; i < 10; i++) {
            String sn = takenOrder(user, worker, staff);
            server.call(user, "user.order.finish", "order_sn", sn);
            server.call(user, "user.order.comment.add", "order_sn", sn, "content", "第" + i + "次，很好", "star", "4");
        }
        String sn = takenOrder(user, worker, staff);
        server.call(user, "user.order.finish", "order_sn", sn);
        BroadcastCommentActivity comment = start(intent(BroadcastCommentActivity.class).putExtra("service", "助浴")
                .putExtra("order_sn", sn).putExtra("picture", ""));
        // The first cell of the photo grid starts a gallery request, which is answered with a JPEG
        // written into the app's cache directory.
        click(row(comment.findViewById(R.id.recycler), 0));
        Intent gallery = shadowOf(comment).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bath.jpg");
        shadowOf(comment).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(jpeg(photo)));
        type(comment, R.id.etComment, "师傅很细心");
        click(comment, R.id.btnSubmit);
        untilToast("评价已发布");

        MineActivity mine = mine();
        click(mine, R.id.rlComment);
        MyCommentActivity comments = next(mine);
        RecyclerView list = comments.findViewById(R.id.rvCommentList);
        until(() -> count(list) == 10);
        assertEquals("订单号：" + sn, text(row(list, 0), R.id.tvOrder_sn));
        assertEquals("师傅很细心", text(row(list, 0), R.id.tvComment));
        RecyclerView photos = row(list, 0).findViewById(R.id.pictures);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // Only the comment with a photo shows its picture grid; the row below it, without photos,
        // hides the grid.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.pictures).getVisibility());
        click(row(photos, 0));
        Intent preview = shadowOf(comments).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        // Tapping a photo opens an ACTION_VIEW intent on a file URL served by the test server.
        assertTrue(preview.getDataString().startsWith(server.baseUrl() + "/files/"));

        // a failed load of page 2 leaves it to the next pull-up
        server.down(true);
        pullUp(list);
        untilToast("网络出错，请重试");
        server.down(false);
        dragUp(list);
        until(() -> count(list) == 11);
        pullUp(list);
        assertEquals(11, count(list));
        View reused = reused(list, 1, 0);
        assertEquals("师傅很细心", text(reused, R.id.tvComment));
        // The reused row must show the on-screen comment's text and the icon_star image on its
        // fifth star.
        assertEquals(R.drawable.icon_star, image(reused, R.id.ivStar5));

        // a failed reload empties the list at once
        failedPullDown(list);
    }
}
