/*
 * Shows the worker tab: a location label, a grid of twenty service-type tiles under five
 * categories, a horizontal strip of recommended workers and a vertical list of newly joined
 * workers. onCreate binds the views and, with a network, sends three signed POST requests; each
 * callback parses its JSON into a model list and then builds only its own section, so sections
 * fill in whatever order answers arrive. categoryList, filled by the category request, is shared
 * with the click handler, which reads it by fixed index. Other clicks switch tabs, open search, or
 * pick an address that onActivityResult saves for later requests.
 */
package com.velvinia.yanglaobang.worker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.AddressSelectActivity;
import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.account.MineActivity;
import com.velvinia.yanglaobang.adapter.RecommendWorkerAdapter;
import com.velvinia.yanglaobang.adapter.WorkerListAdapter;
import com.velvinia.yanglaobang.company.CompanyActivity;
import com.velvinia.yanglaobang.company.PopupWindowServiceType;
import com.velvinia.yanglaobang.company.SearchActivity;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.model.CategoryModel;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.model.WorkerModel;
import com.velvinia.yanglaobang.need.NeedHallActivity;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;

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

/**
 * It uses isNetworkAvaliable, showToast and the randomString and timestamp fields from
 * BaseActivity, because none of them is declared here. Each request overwrites those two fields.
 */
public class WorkerActivity extends BaseActivity{

    /**
     * Set to this in onCreate. It is the context for Glide loads, for the layout managers and for
     * the detail intents the list clicks build.
     */
    private Activity mContext;
    /**
     * City returned by the address picker. It starts empty and is written only in
     * onActivityResult, which also saves it.
     */
    private String city = "";
    /**
     * Passed to startActivityForResult for the address picker and matched again in
     * onActivityResult. Results with any other code are ignored there.
     */
    private static final int REQUEST_CODE_PICK_ADDRESS = 0; //地址选择
    /**
     * While this popup is showing, the back key dismisses it and drops the reference. When it is
     * null the back key goes straight to CommonMethod.backToBackstage.
     */
    private PopupWindowServiceType popupWindowServiceType;
    /**
     * Categories from the service-type request, in server order. Indexes 0 to 4 back the five
     * category buttons and, with four types each, the twenty tiles. The list is only appended to,
     * so it stays empty when the request fails or is never sent.
     */
    private ArrayList<CategoryModel> categoryList = new ArrayList<>();

    /**
     * Horizontal strip of recommended workers. It has no adapter until the recommend answer has
     * been parsed.
     */
    @ViewInject(R.id.rvRecommendWorker)
    private RecyclerView mRvRecommendWorker;
    private RecommendWorkerAdapter adapter;
    /**
     * Backing list for the recommend adapter and for its click handler, which looks up the clicked
     * worker by adapter position.
     */
    private List<WorkerModel> mWorkerList = new ArrayList<>();

    /**
     * Vertical list of newly joined workers. Its adapter is attached only when the answer holds at
     * least one worker.
     */
    @ViewInject(R.id.rvNewSettle)
    private RecyclerView mRvNewSettle;
    private WorkerListAdapter workerListAdapter;
    /**
     * Backing list for the new-worker adapter and its click handler. Each worker in it holds at
     * most three skill names.
     */
    private List<WorkerModel> mNewSettleList = new ArrayList<>();

    /**
     * Shows the stored address name, a fixed error text when none is stored, or the name returned
     * by the address picker.
     */
    @ViewInject(R.id.tvLocation)
    private TextView mTvLocation;

    /**
     * Icons of the bottom tab bar. onCreate gives the worker tab its pressed icon and every other
     * tab its default one.
     */
    @ViewInject(R.id.ivHome)
    private ImageView mIvHome;
    @ViewInject(R.id.ivCompany)
    private ImageView mIvCompany;
    @ViewInject(R.id.ivNeedHall)
    private ImageView mIvNeedHall;
    @ViewInject(R.id.ivWorker)
    private ImageView mIvWorker;
    @ViewInject(R.id.ivMine)
    private ImageView mIvMine;

    /**
     * Labels of the bottom tab bar. The worker label is set purple and the rest black.
     */
    @ViewInject(R.id.tvHome)
    private TextView mTvHome;
    @ViewInject(R.id.tvCompany)
    private TextView mTvCompany;
    @ViewInject(R.id.tvNeedHall)
    private TextView mTvNeedHall;
    @ViewInject(R.id.tvWorker)
    private TextView mTvWorker;
    @ViewInject(R.id.tvMine)
    private TextView mTvMine;

    /**
     * Twenty icon and name pairs of the service-type grid. Pair N shows category (N-1)/4, type
     * (N-1)%4. For pair 7 that is 6/4 = 1 and 6%4 = 2, the third type of the second category.
     */
    @ViewInject(R.id.type1)
    private ImageView mType1;
    @ViewInject(R.id.typeName1)
    private TextView mTypeName1;
    @ViewInject(R.id.type2)
    private ImageView mType2;
    @ViewInject(R.id.typeName2)
    private TextView mTypeName2;
    @ViewInject(R.id.type3)
    private ImageView mType3;
    @ViewInject(R.id.typeName3)
    private TextView mTypeName3;
    @ViewInject(R.id.type4)
    private ImageView mType4;
    @ViewInject(R.id.typeName4)
    private TextView mTypeName4;
    @ViewInject(R.id.type5)
    private ImageView mType5;
    @ViewInject(R.id.typeName5)
    private TextView mTypeName5;
    @ViewInject(R.id.type6)
    private ImageView mType6;
    @ViewInject(R.id.typeName6)
    private TextView mTypeName6;
    @ViewInject(R.id.type7)
    private ImageView mType7;
    @ViewInject(R.id.typeName7)
    private TextView mTypeName7;
    @ViewInject(R.id.type8)
    private ImageView mType8;
    @ViewInject(R.id.typeName8)
    private TextView mTypeName8;
    @ViewInject(R.id.type9)
    private ImageView mType9;
    @ViewInject(R.id.typeName9)
    private TextView mTypeName9;
    @ViewInject(R.id.type10)
    private ImageView mType10;
    @ViewInject(R.id.typeName10)
    private TextView mTypeName10;
    @ViewInject(R.id.type11)
    private ImageView mType11;
    @ViewInject(R.id.typeName11)
    private TextView mTypeName11;
    @ViewInject(R.id.type12)
    private ImageView mType12;
    @ViewInject(R.id.typeName12)
    private TextView mTypeName12;
    @ViewInject(R.id.type13)
    private ImageView mType13;
    @ViewInject(R.id.typeName13)
    private TextView mTypeName13;
    @ViewInject(R.id.type14)
    private ImageView mType14;
    @ViewInject(R.id.typeName14)
    private TextView mTypeName14;
    @ViewInject(R.id.type15)
    private ImageView mType15;
    @ViewInject(R.id.typeName15)
    private TextView mTypeName15;
    @ViewInject(R.id.type16)
    private ImageView mType16;
    @ViewInject(R.id.typeName16)
    private TextView mTypeName16;
    @ViewInject(R.id.type17)
    private ImageView mType17;
    @ViewInject(R.id.typeName17)
    private TextView mTypeName17;
    @ViewInject(R.id.type18)
    private ImageView mType18;
    @ViewInject(R.id.typeName18)
    private TextView mTypeName18;
    @ViewInject(R.id.type19)
    private ImageView mType19;
    @ViewInject(R.id.typeName19)
    private TextView mTypeName19;
    @ViewInject(R.id.type20)
    private ImageView mType20;
    @ViewInject(R.id.typeName20)
    private TextView mTypeName20;


    /**
     * Steps run in a fixed order. The layout must be set before xUtils injects the annotated
     * views, and injection must finish before any view is touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker);

        // Fills every @ViewInject field from the layout just set. Before this line all of them are
        // null.
        x.view().inject(this);

        mContext = this;

        // Marks the worker tab as the current one; the labels below repeat the choice with colour.
        mIvHome.setImageResource(R.drawable.home_default);
        mIvCompany.setImageResource(R.drawable.company_default);
        mIvNeedHall.setImageResource(R.drawable.need_default);
        mIvWorker.setImageResource(R.drawable.worker_press);
        mIvMine.setImageResource(R.drawable.mine_default);

        mTvHome.setTextColor(getResources().getColor(R.color.black));
        mTvCompany.setTextColor(getResources().getColor(R.color.black));
        mTvNeedHall.setTextColor(getResources().getColor(R.color.black));
        mTvWorker.setTextColor(getResources().getColor(R.color.purple));
        mTvMine.setTextColor(getResources().getColor(R.color.black));

        // The address name is read from storage. When none was saved, the label shows a fixed
        // error message instead.
        if (CommonMethod.getData("addressname",null) != null) {
            mTvLocation.setText(CommonMethod.getData("addressname",null));
        } else {
            mTvLocation.setText("网络出错，请重试");
        }

        // Without a network none of the three requests is sent, so the tiles keep their layout
        // defaults and neither list gets an adapter. The requests run independently and each
        // builds only its own section.
        if (isNetworkAvaliable(WorkerActivity.this)) {
            getRecommendWorker();
            getService();
            getNewSettle();
        }

    }

    /**
     * Fills the twenty tiles from categoryList by fixed position, four types from each of
     * categories 0 to 4. It needs at least five categories with at least four types each. With
     * fewer, get throws, the tiles after the missing one stay unfilled, and the exception ends in
     * the catch of the category callback.
     */
    private void initView() {

        // A failed image load shows the default service logo. The same options object serves all
        // twenty loads.
        RequestOptions options = new RequestOptions().error(R.drawable.icon_service_logo);

        Glide.with(mContext).load(categoryList.get(0).getTypeList().get(0).getImage()).apply(options).into(mType1);
        mTypeName1.setText(categoryList.get(0).getTypeList().get(0).getName());

        Glide.with(mContext).load(categoryList.get(0).getTypeList().get(1).getImage()).apply(options).into(mType2);
        mTypeName2.setText(categoryList.get(0).getTypeList().get(1).getName());

        Glide.with(mContext).load(categoryList.get(0).getTypeList().get(2).getImage()).apply(options).into(mType3);
        mTypeName3.setText(categoryList.get(0).getTypeList().get(2).getName());

        Glide.with(mContext).load(categoryList.get(0).getTypeList().get(3).getImage()).apply(options).into(mType4);
        mTypeName4.setText(categoryList.get(0).getTypeList().get(3).getName());

        // The second category feeds tiles 5 to 8, the third tiles 9 to 12, the fourth tiles 13 to
        // 16 and the fifth tiles 17 to 20.
        Glide.with(mContext).load(categoryList.get(1).getTypeList().get(0).getImage()).apply(options).into(mType5);
        mTypeName5.setText(categoryList.get(1).getTypeList().get(0).getName());

        Glide.with(mContext).load(categoryList.get(1).getTypeList().get(1).getImage()).apply(options).into(mType6);
        mTypeName6.setText(categoryList.get(1).getTypeList().get(1).getName());

        Glide.with(mContext).load(categoryList.get(1).getTypeList().get(2).getImage()).apply(options).into(mType7);
        mTypeName7.setText(categoryList.get(1).getTypeList().get(2).getName());

        Glide.with(mContext).load(categoryList.get(1).getTypeList().get(3).getImage()).apply(options).into(mType8);
        mTypeName8.setText(categoryList.get(1).getTypeList().get(3).getName());

        Glide.with(mContext).load(categoryList.get(2).getTypeList().get(0).getImage()).apply(options).into(mType9);
        mTypeName9.setText(categoryList.get(2).getTypeList().get(0).getName());

        Glide.with(mContext).load(categoryList.get(2).getTypeList().get(1).getImage()).apply(options).into(mType10);
        mTypeName10.setText(categoryList.get(2).getTypeList().get(1).getName());

        Glide.with(mContext).load(categoryList.get(2).getTypeList().get(2).getImage()).apply(options).into(mType11);
        mTypeName11.setText(categoryList.get(2).getTypeList().get(2).getName());

        Glide.with(mContext).load(categoryList.get(2).getTypeList().get(3).getImage()).apply(options).into(mType12);
        mTypeName12.setText(categoryList.get(2).getTypeList().get(3).getName());

        Glide.with(mContext).load(categoryList.get(3).getTypeList().get(0).getImage()).apply(options).into(mType13);
        mTypeName13.setText(categoryList.get(3).getTypeList().get(0).getName());

        Glide.with(mContext).load(categoryList.get(3).getTypeList().get(1).getImage()).apply(options).into(mType14);
        mTypeName14.setText(categoryList.get(3).getTypeList().get(1).getName());

        Glide.with(mContext).load(categoryList.get(3).getTypeList().get(2).getImage()).apply(options).into(mType15);
        mTypeName15.setText(categoryList.get(3).getTypeList().get(2).getName());

        Glide.with(mContext).load(categoryList.get(3).getTypeList().get(3).getImage()).apply(options).into(mType16);
        mTypeName16.setText(categoryList.get(3).getTypeList().get(3).getName());

        Glide.with(mContext).load(categoryList.get(4).getTypeList().get(0).getImage()).apply(options).into(mType17);
        mTypeName17.setText(categoryList.get(4).getTypeList().get(0).getName());

        Glide.with(mContext).load(categoryList.get(4).getTypeList().get(1).getImage()).apply(options).into(mType18);
        mTypeName18.setText(categoryList.get(4).getTypeList().get(1).getName());

        Glide.with(mContext).load(categoryList.get(4).getTypeList().get(2).getImage()).apply(options).into(mType19);
        mTypeName19.setText(categoryList.get(4).getTypeList().get(2).getName());

        Glide.with(mContext).load(categoryList.get(4).getTypeList().get(3).getImage()).apply(options).into(mType20);
        mTypeName20.setText(categoryList.get(4).getTypeList().get(3).getName());


    }

    /**
     * Attaches the recommended workers to their strip after the recommend answer has filled
     * mWorkerList. It runs once per successful answer, even when the list came back empty.
     */
    private void initRecyclerView() {

        //RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,false);
        // With reverseLayout false, the first worker of the answer sits at the start of the strip.
        mRvRecommendWorker.setLayoutManager(layoutManager); //给RecyclerView设置布局管理器
        //RecyclerView设置适配器
        adapter = new RecommendWorkerAdapter(this, mWorkerList);
        // A click opens the worker detail screen. The worker is looked up in mWorkerList by the
        // clicked position.
        adapter.setOnItemClickListener(new RecommendWorkerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                //点击跳转到阿姨详情
                Intent intent = new Intent(mContext, WorkerDetailActivity.class);
                // The extra named id carries the worker's uid string, as parsed from the answer.
                intent.putExtra("id", mWorkerList.get(position).getId());
                startActivity(intent);

            }
        });
        mRvRecommendWorker.setAdapter(adapter);

    }

    /**
     * Attaches the newly joined workers to their list after the new-worker answer has filled
     * mNewSettleList with at least one entry.
     */
    private void initNewSettleRecyclerView() {

        //RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(WorkerActivity.this);
        // The one-argument LinearLayoutManager lays items out vertically, unlike the horizontal
        // strip.
        mRvNewSettle.setLayoutManager(layoutManager); //给RecyclerView设置布局管理器
        //RecyclerView设置适配器
        workerListAdapter = new WorkerListAdapter(this, mNewSettleList);
        // Opens the same detail screen as the recommend strip, keyed by the uid taken from
        // mNewSettleList at the clicked position.
        workerListAdapter.setOnItemClickListener(new WorkerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                //点击跳转到阿姨详情
                Intent intent = new Intent(mContext, WorkerDetailActivity.class);
                intent.putExtra("id", mNewSettleList.get(position).getId());
                startActivity(intent);

            }
        });
        mRvNewSettle.setAdapter(workerListAdapter);

    }

    /**
     * Back closes the service-type popup first when it is open and the activity is not finishing.
     * Otherwise it hands the activity to CommonMethod.backToBackstage. Every key, back included,
     * returns false, so none is reported as handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindowServiceType != null && popupWindowServiceType.isShowing() && !isFinishing()){
                popupWindowServiceType.dismiss();
                // Clearing the reference makes the next back press skip the popup branch.
                popupWindowServiceType = null;
            } else {
                CommonMethod.backToBackstage(WorkerActivity.this);
            }
        }

        return false;
    }

    /**
     * xUtils binds this method as the click handler of every listed view id, and one switch
     * dispatches them all.
     */
    @Event({R.id.llLocation, R.id.llSearch, R.id.llHome, R.id.llCompany, R.id.llNeedHall, R.id.llMine, R.id.llTakecare, R.id.llClean, R.id.llRepair, R.id.llDistribution, R.id.llAccompany,
            R.id.llType1, R.id.llType2, R.id.llType3, R.id.llType4, R.id.llType5, R.id.llType6, R.id.llType7, R.id.llType8, R.id.llType9, R.id.llType10, R.id.llType11, R.id.llType12,
            R.id.llType13, R.id.llType14, R.id.llType15, R.id.llType16, R.id.llType17, R.id.llType18, R.id.llType19, R.id.llType20})
    private void clickEvent(View v) {

        // Clicks that CheckDoubleClickUtil reports as repeats are dropped before any screen is
        // opened.
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }

        try {
            switch (v.getId()) {

                // Opens the address picker for a result. The answer comes back in onActivityResult
                // under REQUEST_CODE_PICK_ADDRESS.
                case R.id.llLocation:

                    Intent intent1 = new Intent(WorkerActivity.this, AddressSelectActivity.class);
                    startActivityForResult(intent1, REQUEST_CODE_PICK_ADDRESS);

                    break;

                case R.id.llSearch:

                    Intent intent2 = new Intent(WorkerActivity.this, SearchActivity.class);
                    startActivity(intent2);

                    break;

                // Each tab switch starts the target screen with no transition animation and
                // finishes this one, so tabs replace each other instead of stacking.
                case R.id.llHome:

                    Intent intent3 = new Intent(WorkerActivity.this, MainActivity.class);
                    startActivity(intent3);
                    // Zero for both the enter and exit animation makes the tab change look
                    // instant.
                    overridePendingTransition(0,0);
                    finish();

                    break;

                case R.id.llCompany:

                    Intent intent4 = new Intent(WorkerActivity.this, CompanyActivity.class);
                    startActivity(intent4);
                    overridePendingTransition(0,0);
                    finish();

                    break;

                case R.id.llNeedHall:

                    Intent intent5 = new Intent(WorkerActivity.this, NeedHallActivity.class);
                    startActivity(intent5);
                    overridePendingTransition(0,0);
                    finish();

                    break;

                case R.id.llMine:

                    // A stored token decides the target. With one, the Mine tab replaces this
                    // screen. Without one, the login screen opens on top and this screen is not
                    // finished, so leaving login returns here.
                    if (CommonMethod.getData("token",null) != null) {

                        Intent intent6 = new Intent(WorkerActivity.this, MineActivity.class);
                        startActivity(intent6);
                        overridePendingTransition(0,0);
                        finish();

                    } else {

                        //跳转到登录界面
                        Intent intent7 = new Intent(WorkerActivity.this, LoginActivity.class);
                        startActivity(intent7);

                    }

                    break;

                // The five category buttons read categoryList indexes 0 to 4 in this order. Each
                // passes the category id under pid, plus its name.
                case R.id.llTakecare:

                    Intent intent8 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent8.putExtra("pid", categoryList.get(0).getId());
                    intent8.putExtra("name", categoryList.get(0).getName());
                    startActivity(intent8);

                    break;

                case R.id.llClean:

                    Intent intent9 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent9.putExtra("pid", categoryList.get(1).getId());
                    intent9.putExtra("name", categoryList.get(1).getName());
                    startActivity(intent9);

                    break;

                case R.id.llRepair:

                    Intent intent10 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent10.putExtra("pid", categoryList.get(2).getId());
                    intent10.putExtra("name", categoryList.get(2).getName());
                    startActivity(intent10);

                    break;

                case R.id.llDistribution:

                    Intent intent11 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent11.putExtra("pid", categoryList.get(3).getId());
                    intent11.putExtra("name", categoryList.get(3).getName());
                    startActivity(intent11);

                    break;

                case R.id.llAccompany:

                    Intent intent12 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent12.putExtra("pid", categoryList.get(4).getId());
                    intent12.putExtra("name", categoryList.get(4).getName());
                    startActivity(intent12);
                    break;

                // Tiles pass the type id under sub_id instead of pid, so the list screen gets one
                // key or the other depending on what was clicked. Tile N reads category (N-1)/4,
                // type (N-1)%4, the same positions initView used to draw it.
                case R.id.llType1:

                    Intent intent13 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent13.putExtra("sub_id", categoryList.get(0).getTypeList().get(0).getId());
                    intent13.putExtra("name", categoryList.get(0).getTypeList().get(0).getName());
                    startActivity(intent13);

                    break;

                case R.id.llType2:

                    Intent intent14 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent14.putExtra("sub_id", categoryList.get(0).getTypeList().get(1).getId());
                    intent14.putExtra("name", categoryList.get(0).getTypeList().get(1).getName());
                    startActivity(intent14);

                    break;

                case R.id.llType3:

                    Intent intent15 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent15.putExtra("sub_id", categoryList.get(0).getTypeList().get(2).getId());
                    intent15.putExtra("name", categoryList.get(0).getTypeList().get(2).getName());
                    startActivity(intent15);

                    break;

                case R.id.llType4:

                    Intent intent16 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent16.putExtra("sub_id", categoryList.get(0).getTypeList().get(3).getId());
                    intent16.putExtra("name", categoryList.get(0).getTypeList().get(3).getName());
                    startActivity(intent16);

                    break;

                case R.id.llType5:

                    Intent intent17 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent17.putExtra("sub_id", categoryList.get(1).getTypeList().get(0).getId());
                    intent17.putExtra("name", categoryList.get(1).getTypeList().get(0).getName());
                    startActivity(intent17);

                    break;

                case R.id.llType6:

                    Intent intent18 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent18.putExtra("sub_id", categoryList.get(1).getTypeList().get(1).getId());
                    intent18.putExtra("name", categoryList.get(1).getTypeList().get(1).getName());
                    startActivity(intent18);

                    break;

                case R.id.llType7:

                    Intent intent19 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent19.putExtra("sub_id", categoryList.get(1).getTypeList().get(2).getId());
                    intent19.putExtra("name", categoryList.get(1).getTypeList().get(2).getName());
                    startActivity(intent19);

                    break;

                case R.id.llType8:

                    Intent intent20 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent20.putExtra("sub_id", categoryList.get(1).getTypeList().get(3).getId());
                    intent20.putExtra("name", categoryList.get(1).getTypeList().get(3).getName());
                    startActivity(intent20);

                    break;

                case R.id.llType9:

                    Intent intent21 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent21.putExtra("sub_id", categoryList.get(2).getTypeList().get(0).getId());
                    intent21.putExtra("name", categoryList.get(2).getTypeList().get(0).getName());
                    startActivity(intent21);

                    break;

                case R.id.llType10:

                    Intent intent22 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent22.putExtra("sub_id", categoryList.get(2).getTypeList().get(1).getId());
                    intent22.putExtra("name", categoryList.get(2).getTypeList().get(1).getName());
                    startActivity(intent22);

                    break;

                case R.id.llType11:

                    Intent intent23 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent23.putExtra("sub_id", categoryList.get(2).getTypeList().get(2).getId());
                    intent23.putExtra("name", categoryList.get(2).getTypeList().get(2).getName());
                    startActivity(intent23);

                    break;

                case R.id.llType12:

                    Intent intent24 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent24.putExtra("sub_id", categoryList.get(2).getTypeList().get(3).getId());
                    intent24.putExtra("name", categoryList.get(2).getTypeList().get(3).getName());
                    startActivity(intent24);

                    break;

                case R.id.llType13:

                    Intent intent25 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent25.putExtra("sub_id", categoryList.get(3).getTypeList().get(0).getId());
                    intent25.putExtra("name", categoryList.get(3).getTypeList().get(0).getName());
                    startActivity(intent25);

                    break;

                case R.id.llType14:

                    Intent intent26 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent26.putExtra("sub_id", categoryList.get(3).getTypeList().get(1).getId());
                    intent26.putExtra("name", categoryList.get(3).getTypeList().get(1).getName());
                    startActivity(intent26);

                    break;

                case R.id.llType15:

                    Intent intent27 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent27.putExtra("sub_id", categoryList.get(3).getTypeList().get(2).getId());
                    intent27.putExtra("name", categoryList.get(3).getTypeList().get(2).getName());
                    startActivity(intent27);

                    break;

                case R.id.llType16:

                    Intent intent28 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent28.putExtra("sub_id", categoryList.get(3).getTypeList().get(3).getId());
                    intent28.putExtra("name", categoryList.get(3).getTypeList().get(3).getName());
                    startActivity(intent28);

                    break;

                case R.id.llType17:

                    Intent intent29 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent29.putExtra("sub_id", categoryList.get(4).getTypeList().get(0).getId());
                    intent29.putExtra("name", categoryList.get(4).getTypeList().get(0).getName());
                    startActivity(intent29);

                    break;

                case R.id.llType18:

                    Intent intent30 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent30.putExtra("sub_id", categoryList.get(4).getTypeList().get(1).getId());
                    intent30.putExtra("name", categoryList.get(4).getTypeList().get(1).getName());
                    startActivity(intent30);

                    break;

                case R.id.llType19:

                    Intent intent31 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent31.putExtra("sub_id", categoryList.get(4).getTypeList().get(2).getId());
                    intent31.putExtra("name", categoryList.get(4).getTypeList().get(2).getName());
                    startActivity(intent31);

                    break;

                case R.id.llType20:

                    Intent intent32 = new Intent(WorkerActivity.this, WorkerListActivity.class);
                    intent32.putExtra("sub_id", categoryList.get(4).getTypeList().get(3).getId());
                    intent32.putExtra("name", categoryList.get(4).getTypeList().get(3).getName());
                    startActivity(intent32);

                    break;

            }
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            // A category or type that has not arrived (the category request has not answered,
            // failed, or sent fewer) opens nothing.
            e.printStackTrace();
        }

    }

    /**
     * Handles only a successful address pick that carries data. Cancelling or any other request
     * code leaves the label and the saved values unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_ADDRESS && resultCode == RESULT_OK && data != null) {
            city = data.getStringExtra("city");

            // The label shows the returned name. Only city, lat and lng are written to storage
            // below.
            mTvLocation.setText(data.getStringExtra("name"));

            // The saved lat and lng are what the worker requests send. Lists already on screen are
            // not reloaded, so the new location is first used the next time onCreate runs.
            CommonMethod.saveData("city", city);
            CommonMethod.saveData("lat", data.getStringExtra("lat"));
            CommonMethod.saveData("lng", data.getStringExtra("lng"));
        }
    }

    /**
     * Requests the service categories with their types, appends them to categoryList and then
     * draws the grid. Nothing is drawn when the code is not 1, when list is null, or when list is
     * empty.
     */
    private void getService() {

        try {

            // Each request writes a fresh random string and timestamp into the shared fields and
            // reads them at once for the body and the sign. A later request overwriting them does
            // not change this one.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.cart.list");
            // The sign is the MD5 of a fixed prefix followed by the method name, the random string
            // and the timestamp, in that order. The same three values also go in the body, so
            // changing any of them on one side only gives a different hash.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "service.cart.list" + randomString + timestamp));

            // The callback runs when the answer arrives, after onCreate has returned. onError,
            // onCancelled and onFinished do nothing, so a failed request leaves the grid as laid
            // out and categoryList empty.
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>(){
                @Override
                public void onSuccess(String result) {

                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        // optInt gives 0 when code is missing, which takes the toast branch;
                        // optString then gives an empty message.
                        if (jsonObject.optInt("code") == 1) {

                            // A missing response_data gives null here, and the isNull call on the
                            // next line then throws; the catch below prints it.
                            jsonObject = jsonObject.optJSONObject("response_data");

                            if (!jsonObject.isNull("list")) {

                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                // An empty list skips initView, whose fixed indexes could not be
                                // met.
                                if (jsonArray.length() > 0) {

                                    JSONObject tempJsonObject = null;
                                    JSONArray tempJsonArray = null;

                                    for (int i = 0, l = jsonArray.length(); i < l; i++) {

                                        tempJsonObject = jsonArray.optJSONObject(i);

                                        CategoryModel categoryModel = new CategoryModel();
                                        categoryModel.setId(tempJsonObject.optString("id"));
                                        categoryModel.setName(tempJsonObject.optString("name"));

                                        // A category with no children array, or an empty one, gets
                                        // no setTypeList call.
                                        if (!tempJsonObject.isNull("children")) {

                                            tempJsonArray = tempJsonObject.optJSONArray("children");

                                            if (tempJsonArray.length() > 0) {

                                                List<TypeModel> typeList = new ArrayList<>();

                                                // Types are kept in server order, so index 0 of each
                                                // category's type list is the first tile of its row
                                                // of four.
                                                for (int j = 0, k = tempJsonArray.length(); j < k; j++) {

                                                    // tempJsonObject is reused for each child. The
                                                    // category's id and name were already read, so only
                                                    // code placed after this inner loop would see the
                                                    // last child instead of the category.
                                                    tempJsonObject = tempJsonArray.optJSONObject(j);

                                                    TypeModel typeModel = new TypeModel();
                                                    typeModel.setId(tempJsonObject.optString("id"));
                                                    typeModel.setName(tempJsonObject.optString("name"));
                                                    typeModel.setImage(tempJsonObject.optString("icon"));

                                                    typeList.add(typeModel);

                                                }

                                                categoryModel.setTypeList(typeList);

                                            }

                                        }

                                        // Every category is kept in server order, with or without
                                        // types. Positions in this list are what the buttons and
                                        // tiles address.
                                        categoryList.add(categoryModel);

                                    }

                                    // initView runs once all categories are parsed. If it throws,
                                    // categoryList is already complete, so clicks still work for
                                    // the categories and types that exist.
                                    initView();

                                }

                            }

                        } else {
                            // A code other than 1 shows the server's msg as a toast and leaves the
                            // grid unfilled.
                            showToast(jsonObject.optString("msg"));
                        }

                    } catch (Exception e) {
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
        }catch (Exception e)
        {
            // An exception while building or sending the request is printed, and no callback
            // follows for it.
            e.printStackTrace();
        }
    }

    // 获取推荐阿姨
    private void getRecommendWorker() {

        // Sends the saved lat and lng with the recommend method. Each entry of the answer becomes
        // a WorkerModel with uid, name, photo and every skill name, appended to mWorkerList.
        try {

            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.worker.recommend");
            // The coordinates are the ones onActivityResult last saved to storage.
            params.addBodyParameter("lat", CommonMethod.getData("lat",null));
            params.addBodyParameter("lng", CommonMethod.getData("lng",null));
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "service.worker.recommend" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>(){
                @Override
                public void onSuccess(String result) {

                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {

                            jsonObject = jsonObject.optJSONObject("response_data");

                            if (!jsonObject.isNull("list")) {

                                // There is no empty check, unlike in the category parse. An empty
                                // list runs the loop zero times and still builds an empty strip.
                                JSONArray jsonArray = jsonObject.optJSONArray("list");

                                for (int i = 0, l = jsonArray.length(); i < l; i++) {

                                    WorkerModel workerModel = new WorkerModel();

                                    JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                    // The worker id is the uid field; the detail screen receives
                                    // it under the extra id.
                                    workerModel.setId(tempJsonObject.optString("uid"));
                                    workerModel.setName(tempJsonObject.optString("name"));
                                    workerModel.setPicture(tempJsonObject.optString("photo_profile"));

                                    // optJSONArray gives null for a missing or non-array
                                    // cart_name_list. Such a worker, or one with an empty array,
                                    // gets no setSkillList call. Here every skill name is kept,
                                    // with no cap.
                                    JSONArray tempJsonArray = tempJsonObject.optJSONArray("cart_name_list");
                                    if (tempJsonArray != null && tempJsonArray.length() > 0) {
                                        List<String> skillList = new ArrayList<>();
                                        for (int j = 0, k = tempJsonArray.length(); j < k; j++) {
                                            skillList.add(tempJsonArray.optString(j));
                                        }
                                        workerModel.setSkillList(skillList);
                                    }

                                    // Workers are appended in answer order, which is the order the
                                    // strip shows them in.
                                    mWorkerList.add(workerModel);

                                }

                                // The adapter is built only after the whole list is parsed, so it
                                // starts with every worker of the answer.
                                initRecyclerView();

                            }

                        } else {
                            // A code other than 1 shows the server's msg as a toast, and the strip
                            // keeps no adapter.
                            showToast(jsonObject.optString("msg"));
                        }

                    } catch (Exception e) {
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
            // An exception while building or sending the request is printed, and the strip stays
            // without an adapter.
            e.printStackTrace();
        }

    }

    // 获取最新入驻阿姨
    private void getNewSettle() {

        // Fetches newly joined workers near the saved location. It fills mNewSettleList with the
        // extra fields the vertical list shows: distance, service limit, star and order count.
        try {

            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();

            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.worker.last");
            params.addBodyParameter("lat", CommonMethod.getData("lat",null));
            params.addBodyParameter("lng", CommonMethod.getData("lng",null));
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_APP_SECRET" + "service.worker.last" + randomString + timestamp));

            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>(){
                @Override
                public void onSuccess(String result) {

                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {

                            jsonObject = jsonObject.optJSONObject("response_data");

                            if (!jsonObject.isNull("list")) {

                                JSONArray jsonArray = jsonObject.optJSONArray("list");

                                // An empty list builds no adapter at all, so the vertical list
                                // stays blank.
                                if (jsonArray.length() > 0) {

                                    for (int i = 0, l = jsonArray.length(); i < l; i++) {

                                        WorkerModel workerModel = new WorkerModel();

                                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                        // Every field is read with optString, so a missing key
                                        // gives an empty string instead of failing the entry.
                                        workerModel.setId(tempJsonObject.optString("uid"));
                                        workerModel.setPicture(tempJsonObject.optString("photo_profile"));
                                        workerModel.setName(tempJsonObject.optString("name"));
                                        // The limit field goes into setDistance and service_limit
                                        // into setServiceLimit, under the names the answer uses.
                                        workerModel.setDistance(tempJsonObject.optString("limit"));
                                        workerModel.setServiceLimit(tempJsonObject.optString("service_limit"));
                                        workerModel.setStar(tempJsonObject.optString("star"));
                                        workerModel.setOrderNumber(tempJsonObject.optString("order_num"));

                                        JSONArray tempJsonArray = tempJsonObject.optJSONArray("cart_name_list");
                                        // The same null-or-empty rule for cart_name_list applies
                                        // as in the recommend parse.
                                        if (tempJsonArray != null && tempJsonArray.length() > 0) {

                                            List<String> skillList = new ArrayList<>();

                                            // 最多显示三个技能
                                            if (tempJsonArray.length() > 3) {

                                                // Skills are capped at the first three. An array of
                                                // five keeps indexes 0, 1 and 2; an array of two
                                                // keeps both.
                                                for (int j = 0, k = 3; j < k; j++) {
                                                    skillList.add(tempJsonArray.optString(j));
                                                }

                                            } else {

                                                for (int j = 0, k = tempJsonArray.length(); j < k; j++) {
                                                    skillList.add(tempJsonArray.optString(j));
                                                }

                                            }

                                            workerModel.setSkillList(skillList);

                                        }
                                        // Each worker is appended whether or not it got a skill
                                        // list.
                                        mNewSettleList.add(workerModel);

                                    }

                                    // The adapter is built once, after parsing. This method is
                                    // called only from onCreate, so the list is filled a single
                                    // time per screen.
                                    initNewSettleRecyclerView();

                                }

                            }

                        } else {
                            // A code other than 1 shows the server's msg as a toast, and the list
                            // keeps no adapter.
                            showToast(jsonObject.optString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Network failures and cancellations are ignored, leaving the list empty and
                // without an adapter.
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
            // An exception while building or sending the request is printed, and no callback
            // follows for it.
            e.printStackTrace();
        }

    }

}
