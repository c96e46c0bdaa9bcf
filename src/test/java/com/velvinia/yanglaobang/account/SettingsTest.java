/*
 * Robolectric tests drive the account settings, help and feedback, and about screens against the
 * test server from AppTest. They check the results in on-screen text, toasts, recorded intents and
 * values read back through CommonMethod.getData. Each test starts a screen, taps views by id and
 * uses until to wait for asynchronous answers. The avatar flow needs its steps in this order:
 * grant the permissions, tap the header, pick the camera or the gallery, return an image, then
 * play the crop. info reads the profile straight from the server, so a test can confirm that a
 * screen's change was actually stored.
 */
package com.velvinia.yanglaobang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.util.CommonMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/** J12 account settings, J16 help and feedback, J17 about us. */
public class SettingsTest extends AppTest {

    /** Home after the first start: agreement accepted, the location fix saved. */
    private static void firstStart() {
        start(MainActivity.class);
        // The agreement dialog is the latest dialog right after the first start, and agreeing
        // dismisses it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnAgree));
        // The wait on a saved latitude matters because accountSettings later asserts that logout
        // keeps lat, lng and city.
        until(() -> CommonMethod.getData("lat", null) != null);
    }

    /** The settings screen as Mine opens it, once user.info has answered. */
    private static AccountSettingActivity settings(MineActivity mine) {
        until(() -> !text(mine, R.id.tvName).isEmpty());
        click(mine, R.id.ivSetting);
        // Robolectric only records the started intent, so the screen is created here from the
        // intent Mine asked to start for a result.
        return start(shadowOf(mine).getNextStartedActivityForResult().intent);
    }

    /** Plays the crop app for the crop the screen asked for last. */
    private static void crop(Activity activity) throws IOException {
        // Reads the last request for a result, so this must run right after the camera or gallery
        // result has been delivered.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A real JPEG is written at the path the crop intent names as EXTRA_OUTPUT, as the crop
        // app would.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The crop result carries an empty Intent, whereas the camera result in accountSettings
        // carries null.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Runs the main looper for a while, so a request that should not have gone would be answered. */
    private static void pump(long millis) {
        // end is fixed once, so until's condition turns true only after millis of wall-clock time,
        // whatever the looper runs meanwhile.
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The user grants what the avatar picker asks for. */
    private static void grantCameraAndStorage() {
        // The grant goes on the application shadow, so the next permission check by the settings
        // screen passes; accountSettings first taps without it to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static JSONObject info() {
        // Calls user.info with the stored token directly, bypassing every screen; optJSONObject
        // gives null when response_data is absent.
        return server.call(CommonMethod.getData("token", null), "user.info").optJSONObject("response_data");
    }

    @Test
    public void accountSettings() throws IOException {
        // firstStart is needed here so the checks after logout have a saved city, location and
        // accepted protocol to find.
        firstStart();
        login("13800000001", "123456");
        MineActivity mine = start(MineActivity.class);
        AccountSettingActivity settings = settings(mine);
        assertEquals("用户0001", text(settings, R.id.tvNickname));
        // The phone 13800000001 is shown masked as its first three and last four digits:
        // 138****0001.
        assertEquals("138****0001", text(settings, R.id.tvOlderPhone));

        click(settings, R.id.rlNickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNickname)).setText("张阿姨");
        click(dialog.findViewById(R.id.btnOk));
        // The toast is awaited before reading tvNickname, because the label changes only after the
        // server answers.
        untilToast("昵称设置成功");
        assertEquals("张阿姨", text(settings, R.id.tvNickname));

        click(settings, R.id.rlHeader);
        // Without grants, the first header tap requests CAMERA, then WRITE_EXTERNAL_STORAGE, in
        // exactly this order.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(settings).getLastRequestedPermission().requestedPermissions));
        grantCameraAndStorage();
        click(settings, R.id.rlHeader);
        // After the grant, the second tap opens the picture popup, whose take-photo entry starts
        // the camera for a result.
        click(settings.popupWindowSelectPicture.getContentView().findViewById(R.id.tvTakePhoto));
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The captured photo is written to photo.jpg in external storage before the camera result,
        // and that result carries no data Intent.
        jpeg(new File(Environment.getExternalStorageDirectory(), "photo.jpg"));
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        crop(settings);
        untilToast("头像设置成功");
        // The server's avatar ending in .jpg confirms that the cropped image was uploaded, not
        // merely shown.
        assertTrue(info().optString("avatar").endsWith(".jpg"));

        click(settings, R.id.rlVersion);
        untilToast("已是最新版本");

        click(settings, R.id.llBack);
        // Back after a change answers RESULT_OK; Robolectric does not deliver it, so the next line
        // hands it to Mine by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(mine).receiveResult(new Intent(mine, AccountSettingActivity.class), Activity.RESULT_OK, null);
        // Mine reloads on that result, and its name becomes the new nickname.
        until(() -> text(mine, R.id.tvName).equals("张阿姨"));

        settings = settings(mine);
        click(settings, R.id.rlLoginOut);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnOk));
        // Logout starts MainActivity and finishes both settings and Mine.
        assertEquals(MainActivity.class.getName(), startedClass(settings));
        assertTrue(settings.isFinishing() && mine.isFinishing());
        // Logout removes the token and phone, but the city, fix and accepted agreement from
        // firstStart remain.
        assertNull(CommonMethod.getData("token", null));
        assertNull(CommonMethod.getData("phone", null));
        assertEquals("北京市", CommonMethod.getData("city", null));
        assertEquals("39.915", CommonMethod.getData("lat", null));
        assertEquals("116.404", CommonMethod.getData("lng", null));
        assertEquals("true", CommonMethod.getData("protocol", null));
    }

    /** A blank nickname keeps the dialog with a hint; the gallery also leads to the crop; no change answers CANCELED. */
    @Test
    public void settingsBranches() throws IOException {
        login("13800000002", "123456");
        MineActivity mine = start(MineActivity.class);
        AccountSettingActivity settings = settings(mine);

        click(settings, R.id.rlNickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping OK with the nickname field left empty.
        click(dialog.findViewById(R.id.btnOk));
        assertTrue(dialog.isShowing());
        assertEquals("请输入昵称", ((TextView) dialog.findViewById(R.id.tvTip)).getText().toString());
        // The server still holds the default nickname, so the blank entry was never sent.
        assertEquals("用户0002", info().optString("nickname"));
        click(dialog.findViewById(R.id.btnCancel));
        assertFalse(dialog.isShowing());

        grantCameraAndStorage();
        click(settings, R.id.rlHeader);
        click(settings.popupWindowSelectPicture.getContentView().findViewById(R.id.tvFromAlbum));
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        // The gallery result carries the picked file's Uri, which jpeg returns after writing the
        // image.
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(jpeg(picked)));
        crop(settings);
        untilToast("头像设置成功");
        // After the avatar upload succeeds, the picture popup is closed.
        assertFalse(settings.popupWindowSelectPicture.isShowing());

        settings = settings(mine);
        click(settings, R.id.llBack);
        // A settings visit with no change answers RESULT_CANCELED on Back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    @Test
    public void helpAndFeedback() {
        login("13800000003", "123456");
        // Started directly with the extras Mine would pass, including an empty headUrl, so no
        // profile load is needed.
        AccountSettingActivity settings = start(intent(AccountSettingActivity.class)
                .putExtra("nickName", "用户0003").putExtra("headUrl", ""));
        click(settings, R.id.rlHelp);
        HelpActivity help = next(settings);
        type(help, R.id.etQuestion, "预约后多久有人上门？");
        click(help, R.id.btnSubmit);
        untilToast("您反馈的问题已提交，稍后会有工作人员跟您联系");
        // A successful submit shows the toast and closes the help screen.
        assertTrue(help.isFinishing());
    }

    /** A blank or short question is refused before anything is sent. */
    @Test
    public void feedbackRefusesShortQuestion() {
        login("13800000004", "123456");
        HelpActivity help = start(HelpActivity.class);
        // tap returns the toast text; an empty question gets the first refusal.
        assertEquals("请输入问题描述", tap(help, R.id.btnSubmit));
        // Three characters, below the five the second refusal asks for.
        type(help, R.id.etQuestion, "没人来");
        assertEquals("问题描述不能少于5个字", tap(help, R.id.btnSubmit));
        // Any request that did go would be answered during the pump and would replace the latest
        // toast.
        pump(500);
        assertEquals("问题描述不能少于5个字", ShadowToast.getTextOfLatestToast());
        assertFalse(help.isFinishing());
    }

    @Test
    public void aboutUs() {
        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.tvTitle));
        click(about, R.id.tvService);
        // The service agreement screen shows its title and non-empty text.
        ServiceProtocolActivity service = next(about);
        assertEquals("服务协议", text(service, R.id.tvTitle));
        assertFalse(text(service, R.id.tvContent).isEmpty());
        click(about, R.id.tvSecret);
        SecretProtocolActivity secret = next(about);
        assertEquals("隐私政策", text(secret, R.id.tvTitle));
        click(secret, R.id.llBack);
        // Back on the privacy screen finishes it.
        assertTrue(secret.isFinishing());
    }
}
