/*
 * Robolectric tests for the screen where a company publishes its services. Each company's saved
 * skills come from a string of entries in the form "id:price:remark,". The form loads those
 * skills, lets more be added on the add screen, and on publish sends the skills, logo, photo,
 * intro and service distance. The results are read back through the skill string and
 * service.inst.detail. Publishing is reached only after approval, and the form refuses to publish
 * until each required part is present.
 */
package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.company.CompanyDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

/** J42: an approved company publishes its services (CompanyServiceBroadcastActivity), and its rules. */
public class PublishTest extends AppTest {

    /** J42: skills (a saved one kept as it was, one added), logo cropped, a photo, intro, distance. */
    @Test
    public void companyPublishesItsServices() throws Exception {
        // Company type "2" with one saved skill, so the form lists exactly one row once loaded.
        String uid = provider("13800000011", "2", "康乐养老服务中心", "101:100:上门服务,");
        login("13800000011", "123456");
        MineActivity mine = start(MineActivity.class);
        until(() -> mine.findViewById(R.id.rlCompanyService).getVisibility() == View.VISIBLE);
        click(mine, R.id.rlCompanyService);
        CompanyServiceBroadcastActivity form = next(mine);
        RecyclerView skills = form.findViewById(R.id.rvSkillList);
        until(() -> count(skills) == 1);

        click(form, R.id.rlAddService);
        answer(form, add -> {
            // Row 1 of the type list is service 102 here. It gets price 80, is picked by the
            // click, and is saved with an empty remark.
            View row = row(add.findViewById(R.id.rvTypeList), 1);
            ((EditText) row.findViewById(R.id.etPrice)).setText("80");
            click(row);
            click(add, R.id.tvTip);
        });
        until(() -> count(skills) == 2);

        photo(form, R.id.ivLogo, false, "logo");
        pictureApp(form, "logo-cropped");
        // The started-activity queue is cleared so the next pictureApp call sees only what the
        // photo cell starts.
        shadowOf(form).clearNextStartedActivities();
        click(row(form.findViewById(R.id.recycler), 0));
        pictureApp(form, "hall");
        type(form, R.id.etProfile, "专业上门护理二十年");
        type(form, R.id.etService_distance, "15");
        click(form, R.id.btnBroadcast);
        untilToast("服务已发布");
        assertTrue(form.isFinishing());
        // Each entry ends with a comma, and an empty remark leaves nothing between the last colon
        // and the comma. The saved skill keeps "101:100:上门服务" and the added one becomes "102:80:".
        assertEquals("101:100:上门服务,102:80:,", skills(token("13800000011", "123456")));

        CompanyDetailActivity detail = start(intent(CompanyDetailActivity.class).putExtra("id", uid));
        until(() -> text(detail, R.id.tvCompanyIntroduce).equals("专业上门护理二十年"));
        assertEquals(2, count(detail, R.id.rvServiceList));
        JSONObject shown = server.call(null, "service.inst.detail", "inst_uid", uid).optJSONObject("response_data")
                .optJSONObject("detail");
        // The stored logo holds the cropped bytes, not the picture first chosen.
        assertArrayEquals(bytes("logo-cropped"), download(shown.optString("logo")));
        assertArrayEquals(bytes("hall"), download(shown.optJSONArray("photo").optString(0)));
    }

    /**
     * J42: a saved skill's price edited before its remark is saved as edited; its row reused for an unpicked item
     * shows that item's empty fields, and a price typed there changes no other item.
     */
    @Test
    public void skillRowsKeepTheirOwnPriceAndRemark() {
        provider("13800000013", "2", "康乐养老服务中心", "101:100:上门服务,");
        login("13800000013", "123456");
        CompanyServiceBroadcastActivity form = start(CompanyServiceBroadcastActivity.class);
        until(() -> count(form, R.id.rvSkillList) == 1);
        click(form, R.id.rlAddService);
        answer(form, add -> {
            RecyclerView rows = add.findViewById(R.id.rvTypeList);
            // Row 0 is the saved skill 101. Its price is changed before its remark, and the server
            // keeps both edits.
            View saved = row(rows, 0);
            ((EditText) saved.findViewById(R.id.etPrice)).setText("120");
            ((EditText) saved.findViewById(R.id.etRemark)).setText("上门护理");
            View reused = reused(rows, 0, 1);
            assertEquals("", text(reused, R.id.etPrice));
            assertEquals("", text(reused, R.id.etRemark));
            ((EditText) reused.findViewById(R.id.etPrice)).setText("80");
            click(add, R.id.tvTip);
        });
        // Only skill 101 is saved: the item that got price 80 on the reused row was never picked.
        assertEquals("101:120:上门护理,", skills(token("13800000013", "123456")));
    }

    /** Only an approved company reaches the form, and the form stops at the first missing part. */
    @Test
    public void publishingNeedsApprovalAndEveryPart() throws Exception {
        // The company has settled in but is not yet approved. The Mine row shows, but tapping it
        // gives only the pending-review toast.
        String token = settleIn("13800000012", "2", "安心家政");
        login("13800000012", "123456");
        MineActivity mine = start(MineActivity.class);
        until(() -> mine.findViewById(R.id.rlCompanyService).getVisibility() == View.VISIBLE);
        click(mine, R.id.rlCompanyService);
        untilToast("商家入驻审核中，请耐心等待");
        server.approve("13800000012");

        CompanyServiceBroadcastActivity form = start(CompanyServiceBroadcastActivity.class);
        // Refusals come in a fixed order: intro first, then service types, logo and photo. Intro
        // and distance are typed only after the first refusal.
        click(form, R.id.btnBroadcast);
        untilToast("请输入机构简介");
        type(form, R.id.etProfile, "安心家政");
        type(form, R.id.etService_distance, "10");
        click(form, R.id.btnBroadcast);
        untilToast("请添加服务类型");
        // The skill is set on the server directly, and a new form is started so it loads that
        // skill. The wait on the adapter makes sure the skill list is in place before publishing.
        server.call(token, "user.service.skill.set", "cart_str", "201:50:,");
        CompanyServiceBroadcastActivity again = start(CompanyServiceBroadcastActivity.class);
        type(again, R.id.etProfile, "安心家政");
        type(again, R.id.etService_distance, "10");
        RecyclerView skills = again.findViewById(R.id.rvSkillList);
        until(() -> skills.getAdapter() != null);
        click(again, R.id.btnBroadcast);
        untilToast("请上传机构Logo");
        photo(again, R.id.ivLogo, true, "logo");
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null); // the crop cancelled: still no logo
        // A cancelled crop leaves the logo unset, so the same refusal comes back.
        assertEquals("请上传机构Logo", tap(again, R.id.btnBroadcast));
        photo(again, R.id.ivLogo, true, "logo");
        pictureApp(again, "logo-cropped");
        click(again, R.id.btnBroadcast);
        untilToast("请上传机构照片");
        // The company's uid comes from a fresh login. Its detail still has an empty base_info,
        // because nothing was published after the refusals.
        assertEquals("", server.call(token, "service.inst.detail", "inst_uid", server.call(null, "user.login",
                "mobile", "13800000012", "password", "123456").optJSONObject("response_data").optString("uid"))
                .optJSONObject("response_data").optJSONObject("detail").optString("base_info"));
    }
}
