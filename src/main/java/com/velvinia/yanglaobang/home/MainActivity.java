/*
 * Builds the home screen and routes the user from it to the rest of the app. onCreate injects the
 * views, asks for location, storage, phone-state and camera permissions, starts positioning and,
 * if a network is available, loads banner images, notice texts and a company list in one signed
 * POST. Both a location fix and a place picked on the address screen write city, lat, lng and
 * addressname into CommonMethod storage and set the location label; isLocation then keeps
 * onRestart from starting positioning again. All taps go through one annotated handler behind a
 * double-click guard; the two settle-in buttons set index and call getUserInformation, whose reply
 * picks the next screen. A consent dialog is shown on each start until "protocol" is stored as
 * "true".
 */
package com.velvinia.yanglaobang.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.YanglaobangApplication;
import com.velvinia.yanglaobang.account.AddressSelectActivity;
import com.velvinia.yanglaobang.account.CompanyEnterActivity;
import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.account.MineActivity;
import com.velvinia.yanglaobang.account.SecretProtocolActivity;
import com.velvinia.yanglaobang.account.ServiceProtocolActivity;
import com.velvinia.yanglaobang.account.ShareProfitActivity;
import com.velvinia.yanglaobang.account.WorkerEnterActivity;
import com.velvinia.yanglaobang.adapter.CompanySettleInAdapter;
import com.velvinia.yanglaobang.company.CompanyActivity;
import com.velvinia.yanglaobang.company.SearchActivity;
import com.velvinia.yanglaobang.model.CompanyModel;
import com.velvinia.yanglaobang.need.NeedHallActivity;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.service.LocationService;
import com.velvinia.yanglaobang.ui.BannerNetViewHolder;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.util.PermissionUtils;
import com.velvinia.yanglaobang.worker.WorkerActivity;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseActivity {
    /**
     * Request code for the settle-in screens; a RESULT_OK reply to it makes onActivityResult call
     * getUserInformation again so the stored role and status are refreshed.
     */
    public static final int CODE_RESULT_REQUEST = 65;

    /**
     * Request code for AddressSelectActivity; onActivityResult reads the picked place only for
     * this code with RESULT_OK.
     */
    private final static int REQUEST_CODE_PICK_ADDRESS = 0;

    @ViewInject(R.id.banner)
    private BannerViewPager<String, BannerNetViewHolder> mBanner;

    @ViewInject(R.id.view_flipper)
    private ViewFlipper viewFlipper;

    @ViewInject(R.id.tvLocation)
    private TextView mTvLocation;

    @ViewInject(R.id.rvOrganizationList)
    private RecyclerView rvOrganizationList;


    /**
     * Created only in initRecyclerView, which runs only when website_list arrives with at least
     * one entry.
     */
    private CompanySettleInAdapter adapter;

    /**
     * Taken from the application object in startLocation. onStop calls it unconditionally, so
     * startLocation must have run in onCreate first.
     */
    private LocationService locationService;

    /**
     * The activity itself, used as Context inside anonymous listeners and network callbacks.
     */
    private MainActivity mContext;

    /**
     * Filled from message_list in getData and turned into flipper pages by initFlipper.
     */
    private List<String> mNoticeList = new ArrayList<>();

    /**
     * Shared by reference with the adapter; the item click handler indexes it by the adapter
     * position, so the two must stay in step.
     */
    private List<CompanyModel> mCompanyList = new ArrayList<>();

    /**
     * Banner image URLs gathered from banner_list and passed to mBanner.create.
     */
    private ArrayList<String> imagePath = new ArrayList<>();

    /**
     * Set by a usable fix or by an address pick, and saved under "city" each time.
     */
    private String city = "";
    /**
     * True once a usable fix or an address pick has arrived. onRestart only restarts positioning
     * while it is false, and nothing in this class sets it back to false.
     */
    private boolean isLocation = false;

    /**
     * Which settle-in flow was asked for: 1 for the company button, 2 for the worker button. The
     * user.info reply reads it. At 0 neither branch runs, so the reply only stores role and
     * status.
     */
    private int index = 0;

    /**
     * The span offsets in showProtocolDialog count characters of this exact text, so changing the
     * wording means moving those offsets too.
     */
    String protocolText = "您可以通过阅读完整版《服务协议》和《隐私政策》了解详尽的条款和内容。";

    /**
     * One array is used both to request the permissions and to read their results in
     * onRequestPermissionsResult.
     */
    protected String[] requestPermissions;

    /**
     * Holds the consent dialog while it is shown; both dialog buttons dismiss it and set it back
     * to null.
     */
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before any injected view is touched; startLocation's listener and the getData
        // callbacks write to these views.
        x.view().inject(this);

        mContext = this;

        // Base list: coarse and fine location, external storage read and write, phone state and
        // camera.
        requestPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission
                .ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                .READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        // Background location is added only when the device runs above Android P and the app also
        // targets above P; if either is false the base list stands.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
            if (this.getApplicationContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
                requestPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission
                        .ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                        .READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission
                        .ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA};
            }
        }
        // When the grant callback fires, it calls startLocation again.
        PermissionUtils.requestMultiPermissions(MainActivity.this, requestPermissions, mPermissionGrant);

        // Positioning starts at once whether or not the permissions have been granted yet.
        startLocation();

        // With no network, getData is skipped and the banner, notices and company list stay empty;
        // this class does not retry later.
        if (isNetworkAvaliable(this)) {
            getData();
        }

        // A missing value reads as "false", so the dialog shows on first start and on every start
        // until Agree stores "true".
        if (CommonMethod.getData("protocol", "false").equals("false")) {
            showProtocolDialog();
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        locationService = ((YanglaobangApplication) getApplication()).locationService;
        // The listener is registered before start so that the first fix reaches mListener.
        locationService.registerListener(mListener);
        locationService.start();
    }

    /**
     * 初始化banner
     */
    private void initBanner() {
        // 设置通用属性
        mBanner.setIndicatorGap(BannerUtils.dp2px(5)).setRoundCorner(BannerUtils.dp2px(5)).setHolderCreator(new
                HolderCreator<BannerNetViewHolder>() {
                    @Override
                    public BannerNetViewHolder createViewHolder() {
                        return new BannerNetViewHolder();
                    }
                });

        // Styles the indicator and pages, then create(imagePath) builds one page per URL collected
        // in getData, so this must run after the list is filled.
        mBanner.setIndicatorStyle(0).setIndicatorSlideMode(3).setIndicatorGravity
                (0).setIndicatorHeight(BannerUtils.dp2px(3)).setPageMargin(0).setOnPageClickListener(new
                BannerViewPager.OnPageClickListener() {
            // Taps on a banner page have no effect.
            @Override
            public void onPageClick(int position) {
            }
        }).setIndicatorColor(mContext.getResources().getColor(R.color.red_normal_color), mContext.getResources()
                .getColor(R.color
                        .red_checked_color)).setIndicatorRadius(BannerUtils.dp2px(4)).create(imagePath);
    }

    /**
     * 初始化公告轮播
     */
    private void initFlipper() {
        // Inflates one row per notice text and adds it to the flipper; the flipper then cycles
        // through the rows in list order.
        for (int i = 0; i < mNoticeList.size(); i++) {

            View view = LayoutInflater.from(this).inflate(R.layout.viewflipper_layout, null);
            TextView tvAdvertise = view.findViewById(R.id.tvAdvertise);

            tvAdvertise.setText(mNoticeList.get(i));

            viewFlipper.addView(view);
        }

        // Flipping starts only after all rows are added, so the first cycle already covers every
        // notice.
        viewFlipper.startFlipping();
    }

    /**
     * 初始化优秀商家
     */
    private void initRecyclerView() {
        // A two-column vertical grid for the company cards.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false);
        rvOrganizationList.setLayoutManager(manager);

        // The adapter is given mCompanyList itself, already filled by getData before this runs.
        adapter = new CompanySettleInAdapter(MainActivity.this, mCompanyList);
        adapter.setOnItemClickListener(new CompanySettleInAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the website screen in mode 5 for the tapped company, passing its id and
                // cart as extras.
                Intent intent = new Intent(mContext, IntelligentWebsiteActivity.class);
                intent.putExtra("index", 5);
                intent.putExtra("id", mCompanyList.get(position).getId());
                intent.putExtra("cart", mCompanyList.get(position).getCart());
                startActivity(intent);
            }
        });

        rvOrganizationList.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        // The listener is removed and positioning stopped whenever the activity leaves the
        // foreground. onRestart starts them again while no fix has arrived yet.
        locationService.unregisterListener(mListener); //注销掉监听
        // Stopping here means a stop without a fix leaves no fix pending until onRestart runs.
        locationService.stop(); //停止定位服务

        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // After a fix or an address pick, coming back to this screen keeps the current place
        // instead of locating again.
        if (!isLocation) {
            startLocation();
        }
    }

    //重写onKeyDown方法
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back is handed to CommonMethod.backToBackstage; every key, back included, then returns
        // false, so the event is reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonMethod.backToBackstage(this);
        }

        return false;
    }

    @Event({R.id.llLocation, R.id.llSearch, R.id.ivShopCome, R.id.ivWorkerCome, R.id.rlExcellent_organization, R.id
            .llCompany, R.id.llNeedHall, R.id.llWorker, R.id.llMine, R.id.llIntelligent_website, R.id.llSite_template, R
            .id.llPoster_template, R.id.llPromote, R.id.llShare_profit, R.id.llTakecare, R.id.llClean, R.id.llRepair, R.id
            .llDistribution, R.id.llAccompany})
    private void clickEvent(View v) {
        // A tap that CheckDoubleClickUtil reports as a double click skips the whole switch.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.llLocation:
                    Intent intent = new Intent(MainActivity.this, AddressSelectActivity.class);
                    // The result comes back in onActivityResult under REQUEST_CODE_PICK_ADDRESS.
                    startActivityForResult(intent, REQUEST_CODE_PICK_ADDRESS);

                    break;
                case R.id.llSearch:
                    Intent intentSearch = new Intent(MainActivity.this, SearchActivity.class);
                    startActivity(intentSearch);

                    break;
                case R.id.ivShopCome:
                    // Login is judged only by whether a "token" value is stored; without one the
                    // login screen opens instead.
                    if (CommonMethod.getData("token", null) != null) {
                        // index is set before the request so the reply knows which settle-in flow
                        // to run.
                        index = 1;

                        getUserInformation();
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }

                    break;
                case R.id.ivWorkerCome:
                    if (CommonMethod.getData("token", null) != null) {
                        // Same as the company button, but index 2 sends the reply into the worker
                        // flow.
                        index = 2;

                        getUserInformation();
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }

                    break;
                case R.id.rlExcellent_organization:
                    Intent intentExcellentOrganization = new Intent(MainActivity.this, ExcellentOrganizationActivity
                            .class);
                    startActivity(intentExcellentOrganization);

                    break;
                case R.id.llCompany:
                    // The bottom-tab entries open their screen with no transition and finish this
                    // one, so this activity does not stay underneath.
                    Intent intentCompany = new Intent(MainActivity.this, CompanyActivity.class);
                    startActivity(intentCompany);
                    overridePendingTransition(0, 0);
                    finish();

                    break;
                case R.id.llNeedHall:
                    Intent intentNeedHall = new Intent(MainActivity.this, NeedHallActivity.class);
                    startActivity(intentNeedHall);
                    overridePendingTransition(0, 0);
                    finish();

                    break;
                case R.id.llWorker:
                    Intent intentWorker = new Intent(MainActivity.this, WorkerActivity.class);
                    startActivity(intentWorker);
                    overridePendingTransition(0, 0);
                    finish();

                    break;
                case R.id.llMine:
                    // My page requires a stored token; with one it replaces this screen like the
                    // other tabs, without one the login screen opens on top.
                    if (CommonMethod.getData("token", null) != null) {
                        Intent intentMine = new Intent(this, MineActivity.class);
                        startActivity(intentMine);

                        overridePendingTransition(0, 0);
                        finish();
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }

                    break;
                case R.id.llIntelligent_website:
                    // Website screen modes 1, 2 and 3 need a stored token; mode 4 below (promote)
                    // opens without one.
                    if (CommonMethod.getData("token", null) != null) {
                        Intent intentIntelligent_website = new Intent(this, IntelligentWebsiteActivity.class);
                        intentIntelligent_website.putExtra("index", 1);
                        startActivity(intentIntelligent_website);
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }

                    break;
                case R.id.llSite_template:
                    if (CommonMethod.getData("token", null) != null) {
                        Intent intentSite_template = new Intent(this, IntelligentWebsiteActivity.class);
                        intentSite_template.putExtra("index", 2);
                        startActivity(intentSite_template);
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }

                    break;
                case R.id.llPoster_template:
                    if (CommonMethod.getData("token", null) != null) {
                        Intent intentPoster_template = new Intent(this, IntelligentWebsiteActivity.class);
                        intentPoster_template.putExtra("index", 3);
                        startActivity(intentPoster_template);
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }

                    break;
                case R.id.llPromote:
                    Intent intentPromote = new Intent(this, IntelligentWebsiteActivity.class);
                    intentPromote.putExtra("index", 4);
                    startActivity(intentPromote);

                    break;
                case R.id.llShare_profit:
                    // The share-profit screen requires a stored token, otherwise the login screen
                    // opens instead.
                    if (CommonMethod.getData("token", null) != null) {
                        Intent intentShare_profit = new Intent(this, ShareProfitActivity.class);
                        startActivity(intentShare_profit);
                    } else {
                        Intent intentLogin = new Intent(this, LoginActivity.class);
                        startActivity(intentLogin);
                    }

                    break;
                case R.id.llTakecare:
                    // The five service buttons open the same screen and differ only in the "type"
                    // extra, 1 to 5.
                    Intent intentTake = new Intent(this, ServiceTypeActivity.class);
                    intentTake.putExtra("type", 1);
                    startActivity(intentTake);

                    break;
                case R.id.llClean:
                    Intent intentClean = new Intent(this, ServiceTypeActivity.class);
                    intentClean.putExtra("type", 2);
                    startActivity(intentClean);

                    break;
                case R.id.llRepair:
                    Intent intentRepair = new Intent(this, ServiceTypeActivity.class);
                    intentRepair.putExtra("type", 3);
                    startActivity(intentRepair);

                    break;
                case R.id.llDistribution:
                    Intent intentDistribution = new Intent(this, ServiceTypeActivity.class);
                    intentDistribution.putExtra("type", 4);
                    startActivity(intentDistribution);

                    break;
                case R.id.llAccompany:
                    Intent intentAccompany = new Intent(this, ServiceTypeActivity.class);
                    intentAccompany.putExtra("type", 5);
                    startActivity(intentAccompany);

                    break;
            }
        }
    }

    @Override
    public void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_PICK_ADDRESS && resultCode == RESULT_OK) { // 选择地址
            // A null intent leaves the current place and saved values unchanged.
            if (data != null) {
                // The picked place stands: the fix that onRestart may have started again is stopped.
                isLocation = true;
                locationService.stop();
                // Every extra is saved as the picked screen sent it; a missing extra is stored as
                // null.
                city = data.getStringExtra("city");

                mTvLocation.setText(data.getStringExtra("name"));
                CommonMethod.saveData("addressname", data.getStringExtra("name"));
                CommonMethod.saveData("city", city);
                CommonMethod.saveData("lat", data.getStringExtra("lat"));
                CommonMethod.saveData("lng", data.getStringExtra("lng"));
            }
        } else if (requestCode == CODE_RESULT_REQUEST && resultCode == RESULT_OK) { // 认证可能成功，重新获取用户信息
            // The settle-in screen returned RESULT_OK, so user.info is asked again; index still
            // holds the last button tapped.
            getUserInformation();
        }
    }

    private void getData() {
        try {
            // randomString and timestamp are overwritten by every request, and each sign is built
            // from the values set just before it.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "home");
            // The sign is the MD5 of a fixed prefix, the method name, the random string and the
            // timestamp, in that order; the method here must match the "method" parameter or the
            // two disagree.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "home" + randomString +
                    timestamp));

            // The request runs asynchronously; the home sections are filled only in onSuccess.
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A code of 1 means success; any other code shows the server's msg text.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");

                            // The three sections are read independently: a null or missing section
                            // is skipped, and an empty array adds nothing and builds no view.
                            if (!jsonObject.isNull("banner_list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("banner_list");
                                if (jsonArray.length() > 0) {
                                    JSONObject tempJsonObject;

                                    for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                        tempJsonObject = jsonArray.optJSONObject(i);

                                        // Only the "path" of each banner entry is kept, in server
                                        // order.
                                        imagePath.add(tempJsonObject.optString("path"));
                                    }

                                    // The banner is built once, after all URLs are collected.
                                    initBanner();
                                }
                            }

                            if (!jsonObject.isNull("message_list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("message_list");
                                if (jsonArray.length() > 0) {
                                    JSONObject tempJsonObject;

                                    for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                        tempJsonObject = jsonArray.optJSONObject(i);

                                        // Each notice keeps only its "content" text.
                                        mNoticeList.add(tempJsonObject.optString("content"));
                                    }

                                    initFlipper();
                                }
                            }

                            if (!jsonObject.isNull("website_list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("website_list");
                                if (jsonArray.length() > 0) {
                                    CompanyModel companyModel;
                                    JSONObject tempJsonObject;

                                    // Each entry becomes a CompanyModel with id, cart, photo
                                    // (stored as picture) and name; a missing key gives an empty
                                    // string through optString.
                                    for (int i = 0, l = jsonArray.length(); i < l; i++) {
                                        companyModel = new CompanyModel();

                                        tempJsonObject = jsonArray.optJSONObject(i);

                                        companyModel.setId(tempJsonObject.optString("id"));
                                        companyModel.setCart(tempJsonObject.optString("cart"));
                                        companyModel.setPicture(tempJsonObject.optString("photo"));
                                        companyModel.setName(tempJsonObject.optString("name"));

                                        mCompanyList.add(companyModel);
                                    }

                                    // The grid and its adapter are created after the list is
                                    // complete, so the adapter starts with every company.
                                    initRecyclerView();
                                }
                            }
                        } else {
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON, or has no response_data object, ends
                        // here and leaves any section not yet built empty.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by PermissionUtils once permissions are granted; it restarts positioning so a fix can
     * arrive with the new rights.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults,
                String[] requestPermissions) {

            startLocation();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionUtils together with the same permission array,
        // so it can call mPermissionGrant.
        PermissionUtils.requestPermissionsResult(requestCode, requestPermissions, grantResults, requestPermissions,
                mPermissionGrant);
    }

    /**
     * 获取用户信息
     */
    private void getUserInformation() {
        try {
            // Same signing scheme as getData, with the method name user.info.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "user.info");
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "user.info" + randomString +
                    timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");

                            // service_type is saved as "role" and auth_status as "status" before
                            // the branches below read them back from storage.
                            CommonMethod.saveData("role", jsonObject.optString("service_type"));
                            CommonMethod.saveData("status", jsonObject.optString("auth_status"));

                            // Company flow: role "0" opens the company form for a result; role "1"
                            // is refused with a toast. For any other role, status "-1" or "0"
                            // opens the form again, "1" shows that review is pending, and any
                            // other status opens CompanyEnterActivity; role "2" with status "2"
                            // ends there.
                            if (MainActivity.this.index == 1) {
                                if (CommonMethod.getData("role", "0").equals("0")) {
                                    Intent intentCompany = new Intent(mContext, CompanySettleInActivity.class);
                                    startActivityForResult(intentCompany, CODE_RESULT_REQUEST);
                                } else if (CommonMethod.getData("role", "0").equals("1")) {
                                    showToast("您已进行师傅入驻，无法再认证为商家");
                                } else {
                                    if (CommonMethod.getData("status", "0").equals("-1") || CommonMethod.getData
                                            ("status", "0").equals("0")) {
                                        Intent intent = new Intent(mContext, CompanySettleInActivity.class);
                                        startActivityForResult(intent, CODE_RESULT_REQUEST);
                                    } else if (CommonMethod.getData("status", "0").equals("1")) {
                                        showToast("入驻审核中，请耐心等待");
                                    } else {
                                        Intent intentCompanyEnter = new Intent(mContext, CompanyEnterActivity.class);
                                        startActivity(intentCompanyEnter);
                                    }
                                }
                            } else if (MainActivity.this.index == 2) {
                                if (CommonMethod.getData("role", "0").equals("0")) {
                                    Intent intentWorker = new Intent(mContext, WorkerSettleInActivity.class);
                                    startActivityForResult(intentWorker, CODE_RESULT_REQUEST);
                                } else if (CommonMethod.getData("role", "0").equals("1")) {
                                    if (CommonMethod.getData("status", "0").equals("-1") || CommonMethod.getData
                                            ("status", "0").equals("0")) {
                                        Intent intent = new Intent(mContext, WorkerSettleInActivity.class);
                                        startActivityForResult(intent, CODE_RESULT_REQUEST);
                                    } else if (CommonMethod.getData("status", "0").equals("1")) {
                                        showToast("入驻审核中，请耐心等待");
                                    } else {
                                        Intent intentWorkerEnter = new Intent(mContext, WorkerEnterActivity.class);
                                        startActivity(intentWorkerEnter);
                                    }
                                } else {
                                    showToast("您已进行商家入驻，无法再认证为师傅");
                                }
                            }
                        } else {
                            // On a non-success code the stored role and status are left as they
                            // were.
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A bad reply body is only logged, and no screen opens.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives fixes from the shared location service while this activity is registered.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only a GPS, network or offline fix is usable and overwrites the saved city, lat and
            // lng. A null location or any other type, a failed fix, shows the network error text.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType()
                    == BDLocation.TypeNetWorkLocation || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                // A usable fix marks the place as found, so onRestart will not locate again.
                isLocation = true;

                city = location.getCity();
                CommonMethod.saveData("city", city);
                // Latitude and longitude are saved as plain decimal strings made by string
                // concatenation.
                CommonMethod.saveData("lat", location.getLatitude() + "");
                CommonMethod.saveData("lng", location.getLongitude() + "");

                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    // The loop acts only when i is 0, so only the first POI's name is saved and
                    // shown.
                    for (int i = 0; i < location.getPoiList().size(); i++) {
                        if (i == 0) {
                            Poi poi = location.getPoiList().get(i);
                            CommonMethod.saveData("addressname", poi.getName());

                            mTvLocation.setText(poi.getName());
                        }
                    }
                } else {
                    // Without any POI the label shows the street instead, and addressname is not
                    // updated.
                    mTvLocation.setText(location.getStreet());
                }
            } else {
                // The label shows a network error text; isLocation stays false, so the next
                // restart tries again.
                mTvLocation.setText("网络出错，请重试");
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
            // Both overrides only call the superclass.
            super.onConnectHotSpotMessage(s, i);
        }

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);
        }
    };

    /**
     * 单击、下划线指定
     */
    class Clickable extends ClickableSpan {
        /**
         * A span that hands its click to the given listener and is drawn in blue with no
         * underline.
         */
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {

            mListener = listener;
        }

        public void onClick(View v) {
            mListener.onClick(v);
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Turns off the underline that ClickableSpan draws by default.
            ds.setUnderlineText(false);
            // Colour comes from R.color.blue through the activity's resources.
            ds.setColor(mContext.getResources().getColor(R.color.blue));
        }
    }

    /**
     * Opens the service agreement screen; bound to the first link span in the consent text.
     */
    private View.OnClickListener click1 = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ServiceProtocolActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Opens the privacy policy screen; bound to the second link span.
     */
    private View.OnClickListener click2 = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SecretProtocolActivity.class);
            startActivity(intent);
        }
    };

    private void showProtocolDialog() {
        try {
            // Skipped while the activity is finishing, since a dialog cannot then be shown.
            if (!isFinishing()) {
                alert = new AlertDialog.Builder(this, R.style.fullScreenDialog).create();
                // Tapping outside does not close it; the user has to choose Agree or Decline.
                alert.setCanceledOnTouchOutside(false); // 使点击弹出窗口以外的区域无效
                alert.show();

                CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());

                // The layout is set after show(), so it takes the place of the dialog's own
                // content that is put in place when it is first shown.
                alert.getWindow().setContentView(R.layout.protocol_dialog);

                TextView tvProtocol = (TextView) alert.getWindow().findViewById(R.id.tvProtocol);

                //创建SpannableString对象
                SpannableString style = new SpannableString(protocolText);

                //对关键字设置点击事件，并去掉下划线
                style.setSpan(new Clickable(click1), 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Span 10–16 covers 《服务协议》 and span 17–23 covers 《隐私政策》; the end offset is
                // exclusive, so the character between them, 和, stays plain.
                style.setSpan(new Clickable(click2), 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                //将SpannableString赋值给TextView
                tvProtocol.setText(style);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpans.
                tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

                TextView tvNoAgree = (TextView) alert.getWindow().findViewById(R.id.tvNoAgree);
                Button btnAgree = (Button) alert.getWindow().findViewById(R.id.btnAgree);

                tvNoAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mContext.isFinishing() && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }

                        // Decline saves "false" and closes every activity through the application,
                        // so the dialog comes back on the next start.
                        CommonMethod.saveData("protocol", "false");

                        YanglaobangApplication.getInstance().finishAllActivity();
                    }
                });

                btnAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mContext.isFinishing() && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }

                        // Agree saves "true", so the check in onCreate stops showing the dialog.
                        CommonMethod.saveData("protocol", "true");
                    }
                });
            }
        } catch (Exception e) {
            // Any failure while building the dialog is only logged, and the screen stays usable
            // without consent being recorded.
            e.printStackTrace();
        }
    }
}
