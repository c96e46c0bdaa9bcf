package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.company.CompanyDetailActivity;
import com.velvinia.yanglaobang.home.AddServiceTypeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** J42: an approved company publishes its services (CompanyServiceBroadcastActivity), and its rules. */
public class PublishTest extends AppTest {

    /** J42: skills (a saved one kept as it was, one added), logo cropped, a photo, intro, distance. */
    @Test
    public void companyPublishesItsServices() throws Exception {
        String uid = provider("13800000011", "2", "康乐养老服务中心", "101:100:上门服务,");
        login("13800000011", "123456");
        MineActivity mine = start(MineActivity.class);
        until(() -> mine.findViewById(R.id.rlCompanyService).getVisibility() == View.VISIBLE);
        click(mine, R.id.rlCompanyService);
        CompanyServiceBroadcastActivity form = next(mine);
        RecyclerView skills = form.findViewById(R.id.rvSkillList);
        until(() -> skills.getAdapter() != null && skills.getAdapter().getItemCount() == 1);

        click(form, R.id.rlAddService);
        IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        AddServiceTypeActivity add = start(asked.intent);
        View row = row(add.findViewById(R.id.rvTypeList), 1);
        ((EditText) row.findViewById(R.id.etPrice)).setText("80");
        click(row);
        click(add, R.id.tvTip);
        until(add::isFinishing);
        shadowOf(form).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        until(() -> skills.getAdapter().getItemCount() == 2);

        photo(form, false, "logo");
        answer(form, "logo-cropped");
        shadowOf(form).clearNextStartedActivities();
        click(row(form.findViewById(R.id.recycler), 0));
        answer(form, "hall");
        type(form, R.id.etProfile, "专业上门护理二十年");
        type(form, R.id.etService_distance, "15");
        click(form, R.id.btnBroadcast);
        untilToast("服务已发布");
        assertTrue(form.isFinishing());
        JSONArray saved = server.call(token("13800000011", "123456"), "user.service.skill.get")
                .optJSONObject("response_data").optJSONArray("list");
        assertEquals("101:100:上门服务", skill(saved.optJSONObject(0)));
        assertEquals("102:80:", skill(saved.optJSONObject(1)));

        CompanyDetailActivity detail = start(new Intent(RuntimeEnvironment.getApplication(),
                CompanyDetailActivity.class).putExtra("id", uid));
        until(() -> text(detail, R.id.tvCompanyIntroduce).equals("专业上门护理二十年"));
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rvServiceList)).getAdapter().getItemCount());
        JSONObject shown = server.call(null, "service.inst.detail", "inst_uid", uid).optJSONObject("response_data")
                .optJSONObject("detail");
        assertArrayEquals(bytes("logo-cropped"), download(shown.optString("logo")));
        assertArrayEquals(bytes("hall"), download(shown.optJSONArray("photo").optString(0)));
    }

    /** Only an approved company reaches the form, and the form stops at the first missing part. */
    @Test
    public void publishingNeedsApprovalAndEveryPart() throws Exception {
        register("13800000012", "123456");
        String token = token("13800000012", "123456");
        server.call(token, "center.inst.auth", "inst_name", "安心家政", "legal_person", "赵经理",
                "phone", "13800000012", "code", "91110000600037341L", "city", "北京市", "address", "王府井",
                "house_num", "2号", "lat", "39.914", "lng", "116.41");
        login("13800000012", "123456");
        MineActivity mine = start(MineActivity.class);
        until(() -> mine.findViewById(R.id.rlCompanyService).getVisibility() == View.VISIBLE);
        click(mine, R.id.rlCompanyService);
        untilToast("商家入驻审核中，请耐心等待");
        server.approve("13800000012");

        CompanyServiceBroadcastActivity form = start(CompanyServiceBroadcastActivity.class);
        click(form, R.id.btnBroadcast);
        untilToast("请输入机构简介");
        type(form, R.id.etProfile, "安心家政");
        type(form, R.id.etService_distance, "10");
        click(form, R.id.btnBroadcast);
        untilToast("请添加服务类型");
        server.call(token, "user.service.skill.set", "cart_str", "201:50:,");
        CompanyServiceBroadcastActivity again = start(CompanyServiceBroadcastActivity.class);
        type(again, R.id.etProfile, "安心家政");
        type(again, R.id.etService_distance, "10");
        RecyclerView skills = again.findViewById(R.id.rvSkillList);
        until(() -> skills.getAdapter() != null);
        click(again, R.id.btnBroadcast);
        untilToast("请上传机构Logo");
        photo(again, true, "logo");
        answer(again, "logo-cropped");
        click(again, R.id.btnBroadcast);
        untilToast("请上传机构照片");
        assertEquals("", server.call(token, "service.inst.detail", "inst_uid", server.call(null, "user.login",
                "mobile", "13800000012", "password", "123456").optJSONObject("response_data").optString("uid"))
                .optJSONObject("response_data").optJSONObject("detail").optString("base_info"));
    }

    /** Each test has its own external storage directory; FileProvider keeps the roots it found first. */
    @Before
    public void freshFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    // ---- helpers

    private static String skill(JSONObject k) {
        return k.optString("cart_id") + ":" + k.optString("price") + ":" + k.optString("remark");
    }

    /** The list's row at position once the list shows it. */
    private static View row(RecyclerView list, int position) {
        until(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the logo and, in the picture popup, the camera or the album; then plays that app. */
    private static void photo(Activity form, boolean camera, String content) throws Exception {
        shadowOf(form).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(form).clearNextStartedActivities();
        click(form, R.id.ivLogo);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(popup.findViewById(camera ? R.id.tvTakePhoto : R.id.tvFromAlbum));
        answer(form, content);
    }

    /**
     * Plays the app the form started last for result: the camera or the crop writes a picture holding
     * content where it was asked to; the gallery hands back a picture file holding it.
     */
    private static void answer(Activity form, String content) throws Exception {
        IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent data = null;
        if (out == null) {
            out = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), content + ".jpg"));
            data = new Intent().setData(out);
        }
        // a FileProvider URI names its file under the root called "external" (res/xml/file_paths.xml)
        File file = out.getScheme().equals("file") ? new File(out.getPath())
                : new File(Environment.getExternalStorageDirectory(), out.getPath().substring("/external/".length()));
        try (OutputStream o = new FileOutputStream(file)) {
            o.write(bytes(content));
        }
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] bytes(String content) {
        return content.getBytes(StandardCharsets.UTF_8);
    }
}
