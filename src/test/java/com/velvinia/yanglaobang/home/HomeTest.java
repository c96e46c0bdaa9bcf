/*
 * Robolectric tests for the first start and agreement, the home content, the location fix and
 * place picker, the home tools and the bottom-bar tabs. The location device reads its fix from the
 * location.* system properties: fix sets them before a screen starts, and defaultFix clears them
 * after each test. assertSaved compares the values kept through CommonMethod.getData. link fires
 * the span on given agreement words, page fetches what a WebView loaded so its content can be
 * checked, and back asserts that Back on a tab moves the task to the back.
 */
package com.velvinia.yanglaobang.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.velvinia.yanglaobang.AppTest;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.AddressSelectActivity;
import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.account.MineActivity;
import com.velvinia.yanglaobang.account.SecretProtocolActivity;
import com.velvinia.yanglaobang.account.ServiceProtocolActivity;
import com.velvinia.yanglaobang.account.ShareProfitActivity;
import com.velvinia.yanglaobang.company.CompanyActivity;
import com.velvinia.yanglaobang.need.NeedHallActivity;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.worker.WorkerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** J01 start and agreement, J02 home content, J03 location, J04 home tools, J43 tabs. */
public class HomeTest extends AppTest {
    /**
     * The order of these keys is the order of fix's arguments; location.poi takes a
     * comma-separated list whose first name is the one shown.
     */
    private static final String[] FIX = {"location.lat", "location.lng", "location.city", "location.street",
            "location.poi"};

    /** The location device's fix goes back to its defaults for the next test. */
    @After
    public void defaultFix() {
        // Clearing after each test keeps one test's fix from leaking into the next.
        for (String key : FIX) {
            System.clearProperty(key);
        }
    }

    /** J01: the agreement dialog, its two links, decline closes the app, agree keeps it away. */
    @Test
    public void agreementOnFirstStart() {
        MainActivity main = start(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView protocol = dialog.findViewById(R.id.tvProtocol);
        // The service-agreement words must carry their own link, which opens the agreement screen.
        link(protocol, "《服务协议》");
        Activity service = next(main);
        assertTrue(service instanceof ServiceProtocolActivity);
        assertEquals("服务协议", text(service, R.id.tvTitle));
        link(protocol, "《隐私政策》");
        Activity secret = next(main);
        assertTrue(secret instanceof SecretProtocolActivity);
        assertEquals("隐私政策", text(secret, R.id.tvTitle));

        click(dialog.findViewById(R.id.tvNoAgree));
        // Declining finishes the home screen and both agreement screens it opened.
        assertTrue(main.isFinishing() && service.isFinishing() && secret.isFinishing());

        start(MainActivity.class);
        Dialog again = ShadowDialog.getLatestDialog();
        // The agreement was not accepted, so a new start shows a new dialog.
        assertTrue(again != dialog && again.isShowing());
        click(again.findViewById(R.id.btnAgree));
        assertFalse(again.isShowing());
        start(MainActivity.class);
        // After agreeing, a further start creates no dialog, so the latest one is still the
        // accepted one.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    /** J02: banner, notices and the organization grid; a company opens its site, as in "excellent organizations". */
    @Test
    public void homeShowsOrganizations() throws Exception {
        // A 100-per-visit skill with the note 上门, which the site page shows as 助浴：100元/次，上门.
        String uid = provider("13900000001", "2", "康乐养老院", "101:100:上门,");
        MainActivity main = start(MainActivity.class);
        View company = row(main.findViewById(R.id.rvOrganizationList), 0);
        assertEquals("康乐养老院", text(company, R.id.tvName));
        ViewGroup notices = main.findViewById(R.id.view_flipper);
        // Two notices are in the flipper, the first being the welcome text.
        assertEquals(2, notices.getChildCount());
        assertEquals("欢迎使用养老帮，找护工、找机构更方便", text(notices.getChildAt(0), R.id.tvAdvertise));
        ViewGroup banner = main.findViewById(R.id.banner);
        // The banner's first child is a ViewPager with two pages.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        click(company);
        assertSite(next(main), uid);

        click(main, R.id.rlExcellent_organization);
        Activity excellent = next(main);
        company = row(excellent.findViewById(R.id.rvCompanyList), 0);
        assertEquals("康乐养老院", text(company, R.id.tvName));
        click(company);
        assertSite(next(excellent), uid);
    }

    private void assertSite(Activity site, String uid) throws Exception {
        Intent intent = site.getIntent();
        // The site screen gets index 5, the company id and cart "1" as extras.
        assertEquals(5, intent.getIntExtra("index", 0));
        assertEquals(uid, intent.getStringExtra("id"));
        assertEquals("1", intent.getStringExtra("cart"));
        String page = page(site);
        // The page text is the failure message, so a mismatch prints what was loaded.
        assertTrue(page, page.contains("康乐养老院") && page.contains("助浴：100元/次，上门"));
    }

    /** J03: the fix shows and is saved; the picker lists nearby places and finds by keyword; the pick is shown and saved. */
    @Test
    public void locationAndPickedPlace() {
        // Two nearby places; the first, 人民广场, becomes the shown and saved name.
        fix("31.231", "121.474", "上海市", "人民大道", "人民广场,上海博物馆");
        MainActivity main = start(MainActivity.class);
        until(() -> text(main, R.id.tvLocation).equals("人民广场"));
        assertSaved("上海市", "31.231", "121.474", "人民广场");

        click(main, R.id.llLocation);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The place picker is started for a result with request code 0.
        assertEquals(0, pick.requestCode);
        AddressSelectActivity select = start(pick.intent);
        RecyclerView places = select.findViewById(R.id.rvPoiList);
        assertEquals("人民广场", text(row(places, 0), R.id.tv_name));
        type(select, R.id.etKeyword, "外滩");
        click(select, R.id.tvSearch);
        // A keyword search replaces the nearby places with its matches.
        until(() -> text(row(places, 0), R.id.tv_name).equals("外滩"));
        click(row(places, 0));
        assertTrue(select.isFinishing());
        // Robolectric does not deliver results, so the picker's code and Intent are passed to the
        // home screen by hand.
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("外滩", text(main, R.id.tvLocation));
        // The picked place's own coordinates replace the fix, while the city stays.
        assertSaved("上海市", "31.24", "121.49", "外滩");
    }

    /** J03: a fix without nearby places shows the street and leaves the saved place name alone. */
    @Test
    public void locationWithoutNearbyPlaces() {
        fix("31.231", "121.474", "上海市", "人民大道", "");
        MainActivity main = start(MainActivity.class);
        until(() -> text(main, R.id.tvLocation).equals("人民大道"));
        // With an empty poi the street is shown and no place name is saved.
        assertSaved("上海市", "31.231", "121.474", null);
    }

    /** J03: a failed fix (the network's, type 63) shows the error and keeps the saved place. */
    @Test
    public void failedFixKeepsTheSavedPlace() throws Exception {
        fix("31.231", "121.474", "上海市", "人民大道", "人民广场");
        MainActivity main = start(MainActivity.class);
        until(() -> text(main, R.id.tvLocation).equals("人民广场"));
        // as the Baidu device reports a failure: no address and coordinates of 4.9E-324
        Constructor<BDLocation> failed = BDLocation.class.getDeclaredConstructor(int.class, double.class,
                double.class, String.class, String.class, List.class);
        failed.setAccessible(true);
        // mListener is private, so it is read by reflection to feed the failed fix straight to the
        // home screen.
        Field listener = MainActivity.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((BDAbstractLocationListener) listener.get(main)).onReceiveLocation(
                failed.newInstance(63, Double.MIN_VALUE, Double.MIN_VALUE, null, null, null));
        assertEquals("网络出错，请重试", text(main, R.id.tvLocation));
        // The failed fix changes only the label; every saved value stays.
        assertSaved("上海市", "31.231", "121.474", "人民广场");
    }

    private static void fix(String... values) {
        // values must hold one entry per key in FIX order; fewer throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < FIX.length; i++) {
            System.setProperty(FIX[i], values[i]);
        }
    }

    private static void assertSaved(String city, String lat, String lng, String name) {
        assertEquals(city, CommonMethod.getData("city", null));
        assertEquals(lat, CommonMethod.getData("lat", null));
        assertEquals(lng, CommonMethod.getData("lng", null));
        // addressname is the place name; null here means it was never saved.
        assertEquals(name, CommonMethod.getData("addressname", null));
    }

    /** J04: after login each tool opens its page; share-for-profit opens its screen. */
    @Test
    public void toolsOpenTheirPages() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        int[] tools = {R.id.llIntelligent_website, R.id.llSite_template, R.id.llPoster_template, R.id.llPromote};
        String[] titles = {"智能建站", "建站模板", "海报模板", "推广"};
        for (int i = 0; i < tools.length; i++) {
            click(main, tools[i]);
            Activity site = next(main);
            assertEquals(titles[i], text(site, R.id.tvTitle));
            // Each page must have its screen's title as its h1 heading.
            assertTrue(page(site).contains("<h1>" + titles[i] + "</h1>"));
        }
        click(main, R.id.llShare_profit);
        // Share-for-profit opens a native screen, not a web page.
        assertTrue(next(main) instanceof ShareProfitActivity);
    }

    /** J04: without login the tools but promote open the login screen. */
    @Test
    public void toolsNeedLoginButPromote() {
        MainActivity main = start(MainActivity.class);
        for (int id : new int[]{R.id.llIntelligent_website, R.id.llSite_template, R.id.llPoster_template,
                R.id.llShare_profit}) {
            click(main, id);
            // Each of these four tools opens login when no one is logged in.
            assertTrue(next(main) instanceof LoginActivity);
        }
        click(main, R.id.llPromote);
        // Promote opens without login and shows its page.
        assertEquals("推广", text(next(main), R.id.tvTitle));
    }

    /** J43: the bottom bar walks the tabs, Mine needs login, Back on a tab sends the app to the background. */
    @Test
    public void tabs() {
        MainActivity main = start(MainActivity.class);
        // Back on the home tab before any navigation already sends the task to the back.
        back(main);
        click(main, R.id.llMine);
        assertTrue(next(main) instanceof LoginActivity);
        // Opening login from Mine leaves the home screen running.
        assertFalse(main.isFinishing());

        click(main, R.id.llCompany);
        // Moving to another tab finishes the current tab.
        assertTrue(main.isFinishing());
        Activity company = next(main);
        assertTrue(company instanceof CompanyActivity);
        back(company);
        click(company, R.id.llNeedHall);
        Activity needHall = next(company);
        assertTrue(needHall instanceof NeedHallActivity);
        back(needHall);
        click(needHall, R.id.llWorker);
        Activity worker = next(needHall);
        assertTrue(worker instanceof WorkerActivity);
        back(worker);
        click(worker, R.id.llHome);
        Activity home = next(worker);
        assertTrue(home instanceof MainActivity && worker.isFinishing());

        login("13800000002", "123456");
        click(home, R.id.llMine);
        Activity mine = next(home);
        // Once logged in, Mine opens and the home tab finishes.
        assertTrue(mine instanceof MineActivity && home.isFinishing());
        back(mine);
    }

    private static void back(Activity tab) {
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on a tab moves the task to the back and does not finish the screen.
        assertTrue(shadowOf(tab).isTaskMovedToBack());
        assertFalse(tab.isFinishing());
    }

    /** Taps the link on the given words of the agreement text. */
    private static void link(TextView text, String words) {
        // If the words are missing, at is -1 and the span checks below fail.
        int at = text.getText().toString().indexOf(words);
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(at, at + words.length(), ClickableSpan.class);
        // Exactly one span, starting and ending exactly on the words, so each link covers only its
        // own title.
        assertEquals(1, spans.length);
        assertEquals(at, ((Spanned) text.getText()).getSpanStart(spans[0]));
        assertEquals(at + words.length(), ((Spanned) text.getText()).getSpanEnd(spans[0]));
        spans[0].onClick(text);
    }

    /** The page the screen's WebView loaded, fetched from the server. */
    private static String page(Activity site) throws Exception {
        // The WebView only records the URL, so the page is fetched from the server and decoded as
        // UTF-8.
        return new String(download(shadowOf((WebView) site.findViewById(R.id.webView)).getLastLoadedUrl()),
                StandardCharsets.UTF_8);
    }
}
