/*
 * Fills in the company and worker settle-in forms as a user would, then checks the server:
 * uploaded review files by field name, `user.info` status fields, and the saved detail or skills.
 * The forms are opened for result, and the opener gets the form's result code only through
 * `receiveResult`, which is why the `IntentForResult` from the tap is kept. Photo steps use
 * `photo`, `pictureApp` and `cancel`, which each answer the activity the form last started for
 * result, so each must follow the tap that started it. The last two tests check field order,
 * server refusals, and the role and review gates on the home and Mine entries.
 */
package com.velvinia.yanglaobang.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.CompanyEnterActivity;
import com.velvinia.yanglaobang.account.MineActivity;
import com.velvinia.yanglaobang.account.WorkerEnterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** J06 company settle-in, J07 worker settle-in, and their rules: required fields, role gates, review status. */
public class SettleInTest extends AppTest {

    /** J06: from home, name, contact, phone, place, building, credit code, licence photo; pending; approved. */
    @Test
    public void companySettlesInFromHome() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ivShopCome);
        // `started` waits for this particular for-result start. Its record is kept so the form's
        // result can later go back to the same request.
        IntentForResult opened = started(main, CompanySettleInActivity.class);
        CompanySettleInActivity form = start(opened.intent);
        type(form, R.id.etCompanyName, "康乐养老服务中心");
        type(form, R.id.etDialName, "李经理");
        type(form, R.id.etPhone, "13800000001");
        String place = place(form, R.id.tvAddress);
        type(form, R.id.etBuilding_number, "5号楼");
        type(form, R.id.etSocial_credit_code, "91110000600037341L");
        photo(form, R.id.ivBusinessLicense, false, "licence-from-album");
        // A camera shot taken after an album pick replaces it: the upload must carry the camera
        // bytes, not the album bytes.
        photo(form, R.id.ivBusinessLicense, true, "licence-by-camera");
        click(form, R.id.btnSettleIn);
        untilToast("提交成功，请等待审核");
        assertTrue(form.isFinishing());
        assertArrayEquals(bytes("licence-by-camera"), server.reviewFile("13800000001", "licence"));

        // Hands the form's result code back to the home screen as if the form had returned. The
        // pending-review toast is expected only after this.
        shadowOf(main).receiveResult(opened.intent, shadowOf(form).getResultCode(), null);
        untilToast("入驻审核中，请耐心等待");
        JSONObject info = server.call(token("13800000001", "123456"), "user.info").optJSONObject("response_data");
        // After a submission the user reads service_type "2" and auth_status "1"; a user whose
        // form was refused in `formsNeedTheirFields` still reads "0" for both.
        assertEquals("2", info.optString("service_type"));
        assertEquals("1", info.optString("auth_status"));

        server.approve("13800000001");
        click(main, R.id.ivShopCome);
        until(() -> opened(main, CompanyEnterActivity.class));
        // `service.inst.detail` is looked up by inst_uid, so the uid comes from a fresh login
        // call.
        String uid = server.call(null, "user.login", "mobile", "13800000001", "password", "123456")
                .optJSONObject("response_data").optString("uid");
        JSONObject detail = server.call(null, "service.inst.detail", "inst_uid", uid).optJSONObject("response_data")
                .optJSONObject("detail");
        assertEquals("康乐养老服务中心", detail.optString("inst_name"));
        // The saved address is the picked place name followed directly by the building text, with
        // no separator.
        assertEquals(place + "5号楼", detail.optString("address"));
    }

    /**
     * J07: from Mine, skills with prices, cropped head, ID and certificate photos, place, distance; pending;
     * approved. The skill certificate goes as skill_photo and the health certificate as health_photo.
     */
    @Test
    public void workerSettlesInFromMine() throws Exception {
        login("13800000002", "123456");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.llMine);
        MineActivity mine = next(main);
        until(() -> text(mine, R.id.tvLoginTime).startsWith("登录时间"));
        click(mine, R.id.llWorkerEnter);
        IntentForResult opened = shadowOf(mine).getNextStartedActivityForResult();
        WorkerSettleInActivity form = start(opened.intent);
        fill(form, "110101199003071234");

        click(form, R.id.rlAddService);
        // `answer` works on the type screen the form opened. The price and remark are typed before
        // the row is tapped, because tapping a row with no price is refused with 请填写价格. tvTip then
        // saves the choice.
        answer(form, add -> {
            View row = row(add.findViewById(R.id.rvTypeList), 0);
            ((EditText) row.findViewById(R.id.etPrice)).setText("60");
            ((EditText) row.findViewById(R.id.etRemark)).setText("含洗浴用品");
            click(row);
            click(add, R.id.tvTip);
        });
        until(() -> count(form, R.id.rvSkillList) == 1);

        // An album pick for the head is followed by a crop. The upload carries the bytes
        // `pictureApp` returns as the crop result, not the picked picture.
        photo(form, R.id.ivHead, false, "head");
        pictureApp(form, "head-cropped");
        photo(form, R.id.ivHold_idcard, true, "id-card");
        photo(form, R.id.ivSkill_certificate, false, "skill-certificate");
        photo(form, R.id.ivMedical_certificate, true, "health-certificate");
        click(form, R.id.btnSettleIn);
        later(1000);
        untilToast("提交成功，请等待审核");
        assertTrue(form.isFinishing());
        assertArrayEquals(bytes("head-cropped"), server.reviewFile("13800000002", "photo_profile"));
        assertArrayEquals(bytes("id-card"), server.reviewFile("13800000002", "id_card_front"));
        assertArrayEquals(bytes("skill-certificate"), server.reviewFile("13800000002", "skill_photo"));
        assertArrayEquals(bytes("health-certificate"), server.reviewFile("13800000002", "health_photo"));
        // Skills are saved as sub-id:price:remark with a trailing comma per entry. The first row
        // of the type list saves under 101 with the typed price and remark.
        assertEquals("101:60:含洗浴用品,", skills(token("13800000002", "123456")));

        shadowOf(mine).receiveResult(opened.intent, shadowOf(form).getResultCode(), null);
        until(() -> mine.findViewById(R.id.rlPersonCheck).getVisibility() == View.GONE);
        click(mine, R.id.llWorkerEnter);
        untilToast("入驻审核中，请耐心等待");
        server.approve("13800000002");
        // A new Mine screen is started after approval. There the worker entry opens
        // WorkerEnterActivity instead of toasting the pending message.
        MineActivity again = start(MineActivity.class);
        until(() -> again.findViewById(R.id.rlPersonCheck).getVisibility() == View.GONE);
        click(again, R.id.llWorkerEnter);
        assertTrue(opened(again, WorkerEnterActivity.class));
    }

    /** J06: the camera left without a picture keeps the licence picked before it. */
    @Test
    public void cancelledCameraKeepsTheLicence() throws Exception {
        login("13800000006", "123456");
        start(MainActivity.class);
        CompanySettleInActivity form = start(CompanySettleInActivity.class);
        type(form, R.id.etCompanyName, "康乐养老服务中心");
        type(form, R.id.etDialName, "李经理");
        type(form, R.id.etPhone, "13800000006");
        place(form, R.id.tvAddress);
        type(form, R.id.etBuilding_number, "5号楼");
        type(form, R.id.etSocial_credit_code, "91110000600037341L");
        photo(form, R.id.ivBusinessLicense, false, "licence-from-album");
        // The second tap opens the photo menu and picks the camera. `cancel` then answers the
        // camera with RESULT_CANCELED, and the upload must still carry the album licence.
        click(form, R.id.ivBusinessLicense);
        click(latestPopup().getContentView().findViewById(R.id.tvTakePhoto));
        cancel(form);
        click(form, R.id.btnSettleIn);
        untilToast("提交成功，请等待审核");
        assertArrayEquals(bytes("licence-from-album"), server.reviewFile("13800000006", "licence"));
    }

    /**
     * The forms stop at the first missing field (a skill needs a price; saving needs a skill; a cancelled crop
     * or camera gives no photo); a refused form stays open with the server's message.
     */
    @Test
    public void formsNeedTheirFields() throws Exception {
        login("13800000003", "123456");
        start(MainActivity.class);
        // An empty submit stops on the name. With name, contact and phone filled it stops at the
        // region, so the checks run in field order and stop at the first gap.
        CompanySettleInActivity company = start(CompanySettleInActivity.class);
        click(company, R.id.btnSettleIn);
        untilToast("请输入机构名称");
        type(company, R.id.etCompanyName, "康乐养老服务中心");
        type(company, R.id.etDialName, "李经理");
        type(company, R.id.etPhone, "13800000003");
        click(company, R.id.btnSettleIn);
        untilToast("请选择所在地区");

        WorkerSettleInActivity worker = start(WorkerSettleInActivity.class);
        fill(worker, "110101199003071234");
        click(worker, R.id.btnSettleIn);
        untilToast("请添加服务类型");
        click(worker, R.id.rlAddService);
        AddServiceTypeActivity add = start(shadowOf(worker).getNextStartedActivityForResult().intent);
        View row = row(add.findViewById(R.id.rvTypeList), 0);
        // Saving with no row selected is refused first; selecting a row that has no price is
        // refused next.
        click(add, R.id.tvTip);
        untilToast("请设置服务项目");
        click(row);
        untilToast("请填写价格");
        // The skill is set directly on the server, so a new worker form starts with one chosen
        // skill and the checks get past the skill list. Submitting waits until that list has its
        // adapter.
        server.call(token("13800000003", "123456"), "user.service.skill.set", "cart_str", "101:60:,");
        worker = start(WorkerSettleInActivity.class);
        // This shorter ID number passes the form's own checks. The refusal comes back as
        // 身份证号格式不正确, the form stays open, and both status fields stay "0".
        fill(worker, "11010119900307");
        RecyclerView chosen = worker.findViewById(R.id.rvSkillList);
        until(() -> chosen.getAdapter() != null);
        click(worker, R.id.btnSettleIn);
        untilToast("请上传头像");
        // A camera shot for the head also goes to a crop. `cancel` abandons the crop, so no head
        // is set and the same toast returns.
        photo(worker, R.id.ivHead, true, "head");
        cancel(worker);
        click(worker, R.id.btnSettleIn);
        untilToast("请上传头像");
        photo(worker, R.id.ivHead, true, "head");
        pictureApp(worker, "head-cropped");
        click(worker, R.id.btnSettleIn);
        untilToast("请上传手持身份证照片");
        click(worker, R.id.ivHold_idcard);
        click(latestPopup().getContentView().findViewById(R.id.tvTakePhoto));
        cancel(worker);
        click(worker, R.id.btnSettleIn);
        untilToast("请上传手持身份证照片");
        photo(worker, R.id.ivHold_idcard, false, "id-card");
        click(worker, R.id.btnSettleIn);
        later(1000);
        untilToast("身份证号格式不正确");
        assertFalse(worker.isFinishing());
        JSONObject info = server.call(token("13800000003", "123456"), "user.info").optJSONObject("response_data");
        assertEquals("0", info.optString("service_type"));
        assertEquals("0", info.optString("auth_status"));
    }

    /**
     * A worker can't settle in as a company nor a company as a worker, at home or in Mine; a refused
     * company may settle in again.
     */
    @Test
    public void settleInIsGatedByRoleAndReview() {
        // A seeded worker tries the company entry at home and in Mine, and gets the same refusal
        // in both. `tap` answers the toast text.
        provider("13800000004", "1", "王师傅", "101:60:,");
        login("13800000004", "123456");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ivShopCome);
        untilToast("您已进行师傅入驻，无法再认证为商家");
        assertEquals("您已进行师傅入驻，无法再认证为商家", tap(mine(), R.id.llCompanyEnter));

        // A company that was settled in and then refused is still barred from the worker entry,
        // but its company entry opens the form again.
        settleIn("13800000005", "2", "康乐养老服务中心");
        server.refuse("13800000005");
        login("13800000005", "123456");
        MainActivity home = start(MainActivity.class);
        click(home, R.id.ivWorkerCome);
        untilToast("您已进行商家入驻，无法再认证为师傅");
        MineActivity mine2 = mine();
        assertEquals("您已进行商家入驻，无法再认证为师傅", tap(mine2, R.id.llWorkerEnter));
        click(mine2, R.id.llCompanyEnter);
        assertTrue(opened(mine2, CompanySettleInActivity.class));
    }

    // ---- helpers

    /** Waits until `from` has started that activity for result; answers it. */
    private static IntentForResult started(Activity from, Class<?> type) {
        // Only peeks while polling, so nothing is consumed until the next for-result start names
        // this class. The component check skips implicit intents, whose component is null.
        until(() -> {
            IntentForResult r = shadowOf(from).peekNextStartedActivityForResult();
            return r != null && r.intent.getComponent() != null
                    && r.intent.getComponent().getClassName().equals(type.getName());
        });
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /**
     * Peeks without consuming, so a later check still sees the same start. Answers false when
     * nothing was started or the intent has no component.
     */
    private static boolean opened(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(type.getName());
    }

    /** Taps the place view, picks the nearest place in AddressSelectActivity and hands it back; answers its name. */
    private static String place(Activity form, int id) {
        click(form, id);
        // `answer` returns the picker activity, and the place name is read from the result intent
        // that picker set.
        Activity select = answer(form, picker -> click(row(picker.findViewById(R.id.rvPoiList), 0)));
        return shadowOf(select).getResultIntent().getStringExtra("name");
    }

    /** Leaves the app the form started last for result (the camera or the crop) without a picture. */
    private static void cancel(Activity form) {
        // Consumes the latest for-result start and answers it with RESULT_CANCELED and no data.
        // Toasts are reset so an earlier toast cannot satisfy the next `untilToast`.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
                null);
        ShadowToast.reset();
    }

    /** The worker form's text fields and place, with that ID number. */
    private static void fill(WorkerSettleInActivity form, String idCard) {
        // The phone is fixed whichever user is logged in, and the place comes from the picker
        // through rlAddress.
        type(form, R.id.etName, "王师傅");
        type(form, R.id.etCard, idCard);
        type(form, R.id.etPhone, "13800000002");
        place(form, R.id.rlAddress);
        type(form, R.id.etBuilding_number, "3单元");
        type(form, R.id.etService_distance, "8");
    }
}
