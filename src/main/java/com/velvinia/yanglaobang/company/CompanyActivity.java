/*
 * Builds a tab screen with a 20-slot service-type grid, five category shortcuts, a horizontal list
 * of recommended providers and a vertical hot-sale list. On creation it highlights its own tab and
 * shows the stored address name. When the network is available it sends three signed POST
 * requests; each callback parses JSON into categoryList, mCompanyList or mServiceList and then
 * calls the matching init method. Each request method stores a fresh random string and timestamp
 * in inherited fields and signs with them at once. clickEvent reads categoryList to open
 * CompanyListActivity, switches tabs by finishing this screen, and opens an address picker whose
 * result is saved for later requests.
 */
package com.velvinia.yanglaobang.company;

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
import com.velvinia.yanglaobang.adapter.RecommendCompanyAdapter;
import com.velvinia.yanglaobang.adapter.ServiceItemAdapter;
import com.velvinia.yanglaobang.home.MainActivity;
import com.velvinia.yanglaobang.model.CategoryModel;
import com.velvinia.yanglaobang.model.CompanyModel;
import com.velvinia.yanglaobang.model.ServiceModel;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.need.NeedHallActivity;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.Const;
import com.velvinia.yanglaobang.worker.WorkerActivity;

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
 * Every request is started from onCreate only, so data on this screen is loaded once per instance
 * and is not reloaded after onActivityResult.
 */
public class CompanyActivity extends BaseActivity {

    /**
     * Icons and labels of the five bottom tabs; onCreate gives this screen's tab the pressed
     * drawable and purple text and gives the other four the default drawable and black text.
     */
    @ViewInject(R.id.ivHome)
    private ImageView mIvHome;
    @ViewInject(R.id.tvHome)
    private TextView mTvHome;
    @ViewInject(R.id.ivCompany)
    private ImageView mIvCompany;
    @ViewInject(R.id.tvCompany)
    private TextView mTvCompany;
    @ViewInject(R.id.ivNeedHall)
    private ImageView mIvNeedHall;
    @ViewInject(R.id.tvNeedHall)
    private TextView mTvNeedHall;
    @ViewInject(R.id.ivWorker)
    private ImageView mIvWorker;
    @ViewInject(R.id.tvWorker)
    private TextView mTvWorker;
    @ViewInject(R.id.ivMine)
    private ImageView mIvMine;
    @ViewInject(R.id.tvMine)
    private TextView mTvMine;

    // popupwindow
    private PopupWindowServiceType popupWindowServiceType;

    //定位
    @ViewInject(R.id.tvLocation)
    private TextView mTvLocation;
    /**
     * Set from the address picker result and saved under "city"; nothing else in this class reads
     * it back.
     */
    private String city = "";

    /**
     * Twenty image/label pairs laid out as five groups of four: slot N shows type (N-1)%4 of
     * category (N-1)/4. For example, slot 7 is category 1, type 2.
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
     * Same object as this; it is kept as an Activity so Glide, the layout manager and the Intents
     * can be built from inside the anonymous callbacks.
     */
    private Activity mContext;

    //推荐机构
    @ViewInject(R.id.rvRecommendCompany)
    private RecyclerView mRvRecommendCompany;
    /**
     * Created only when the recommend request succeeds; until then the RecyclerView has no adapter
     * and shows nothing.
     */
    private RecommendCompanyAdapter adapter;

    /**
     * Filled in server order by getService. Index 0 to 4 feed the grid rows and the five shortcut
     * buttons, so positions matter more than ids here.
     */
    private ArrayList<CategoryModel> categoryList = new ArrayList<>();
    /**
     * Filled by getRecommendCompany and shared with the adapter; item clicks read the clicked
     * position from this list.
     */
    private List<CompanyModel> mCompanyList = new ArrayList<>();

    //热销
    @ViewInject(R.id.rvHotSale)
    private RecyclerView mRvHotSale;
    /**
     * Created only after a non-empty hot-sale response, in initHotSaleRecyclerView.
     */
    private ServiceItemAdapter serviceItemadapter;
    /**
     * Filled by getHotSale before its adapter is built, so the adapter starts with the full list.
     */
    private List<ServiceModel> mServiceList = new ArrayList<>();

    /**
     * Checked in onActivityResult to recognise the address picker's reply.
     */
    private static final int REQUEST_CODE_PICK_ADDRESS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inject, because inject looks the annotated views up in it;
        // every field use below depends on this order.
        setContentView(R.layout.activity_company);
        x.view().inject(this);
        // Kept so that inner callbacks can use the activity without the CompanyActivity.this
        // qualifier.
        mContext = CompanyActivity.this;

        // Only the company icon uses the pressed drawable; the other tabs are reset to default.
        mIvHome.setImageResource(R.drawable.home_default);
        mIvCompany.setImageResource(R.drawable.company_press);
        mIvNeedHall.setImageResource(R.drawable.need_default);
        mIvWorker.setImageResource(R.drawable.worker_default);
        mIvMine.setImageResource(R.drawable.mine_default);

        // getColor(int) on Resources reads the colour from the theme-free resource table; only the
        // company label gets purple.
        mTvHome.setTextColor(getResources().getColor(R.color.black));
        mTvCompany.setTextColor(getResources().getColor(R.color.purple));
        mTvNeedHall.setTextColor(getResources().getColor(R.color.black));
        mTvWorker.setTextColor(getResources().getColor(R.color.black));
        mTvMine.setTextColor(getResources().getColor(R.color.black));

        // Shows the address name saved earlier. When the key is absent, the label shows an error
        // prompt instead of an empty string.
        if (CommonMethod.getData("addressname", null) != null) {
            mTvLocation.setText(CommonMethod.getData("addressname", null));
        } else {
            mTvLocation.setText("网络出错，请重试");
        }
        // With no network, no request is sent: all three lists stay empty, the grid keeps its
        // layout defaults, and slot or shortcut taps end in the exception handler of clickEvent.
        if (isNetworkAvaliable(this)) {
            // The three requests run independently, so their responses may arrive in any order;
            // each one touches only its own list and views.
            getRecommendCompany();
            getService();
            getHotSale();
        }
    }

    /**
     * Binds the 20 grid slots from categoryList using fixed indices. It needs at least five
     * categories with four types each. On a shorter list, the first missing index throws inside
     * getService's onSuccess try block. Slots bound before that point stay filled, and the later
     * ones stay unset.
     */
    private void initView() {
        // One options object is shared by all twenty loads; a failed or empty image URL shows the
        // service logo instead.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.icon_service_logo);
        // Row one: category 0, types 0 to 3, fill slots 1 to 4.
        Glide.with(mContext).load(categoryList.get(0).getTypeList().get(0).getImage()).apply(options).into(mType1);
        mTypeName1.setText(categoryList.get(0).getTypeList().get(0).getName());
        Glide.with(mContext).load(categoryList.get(0).getTypeList().get(1).getImage()).apply(options).into(mType2);
        mTypeName2.setText(categoryList.get(0).getTypeList().get(1).getName());
        Glide.with(mContext).load(categoryList.get(0).getTypeList().get(2).getImage()).apply(options).into(mType3);
        mTypeName3.setText(categoryList.get(0).getTypeList().get(2).getName());
        Glide.with(mContext).load(categoryList.get(0).getTypeList().get(3).getImage()).apply(options).into(mType4);
        mTypeName4.setText(categoryList.get(0).getTypeList().get(3).getName());
        // Row two: category 1 fills slots 5 to 8, following the same four-per-category step.
        Glide.with(mContext).load(categoryList.get(1).getTypeList().get(0).getImage()).apply(options).into(mType5);
        mTypeName5.setText(categoryList.get(1).getTypeList().get(0).getName());
        Glide.with(mContext).load(categoryList.get(1).getTypeList().get(1).getImage()).apply(options).into(mType6);
        mTypeName6.setText(categoryList.get(1).getTypeList().get(1).getName());
        Glide.with(mContext).load(categoryList.get(1).getTypeList().get(2).getImage()).apply(options).into(mType7);
        mTypeName7.setText(categoryList.get(1).getTypeList().get(2).getName());
        Glide.with(mContext).load(categoryList.get(1).getTypeList().get(3).getImage()).apply(options).into(mType8);
        mTypeName8.setText(categoryList.get(1).getTypeList().get(3).getName());
        // Category 2 fills slots 9 to 12.
        Glide.with(mContext).load(categoryList.get(2).getTypeList().get(0).getImage()).apply(options).into(mType9);
        mTypeName9.setText(categoryList.get(2).getTypeList().get(0).getName());
        Glide.with(mContext).load(categoryList.get(2).getTypeList().get(1).getImage()).apply(options).into(mType10);
        mTypeName10.setText(categoryList.get(2).getTypeList().get(1).getName());
        Glide.with(mContext).load(categoryList.get(2).getTypeList().get(2).getImage()).apply(options).into(mType11);
        mTypeName11.setText(categoryList.get(2).getTypeList().get(2).getName());
        Glide.with(mContext).load(categoryList.get(2).getTypeList().get(3).getImage()).apply(options).into(mType12);
        mTypeName12.setText(categoryList.get(2).getTypeList().get(3).getName());
        // Category 3 fills slots 13 to 16.
        Glide.with(mContext).load(categoryList.get(3).getTypeList().get(0).getImage()).apply(options).into(mType13);
        mTypeName13.setText(categoryList.get(3).getTypeList().get(0).getName());
        Glide.with(mContext).load(categoryList.get(3).getTypeList().get(1).getImage()).apply(options).into(mType14);
        mTypeName14.setText(categoryList.get(3).getTypeList().get(1).getName());
        Glide.with(mContext).load(categoryList.get(3).getTypeList().get(2).getImage()).apply(options).into(mType15);
        mTypeName15.setText(categoryList.get(3).getTypeList().get(2).getName());
        Glide.with(mContext).load(categoryList.get(3).getTypeList().get(3).getImage()).apply(options).into(mType16);
        mTypeName16.setText(categoryList.get(3).getTypeList().get(3).getName());
        // Category 4 fills slots 17 to 20; a sixth or later category from the server is kept in
        // categoryList but never shown.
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
     * Called once per successful recommend response, after mCompanyList has been filled. The list
     * scrolls horizontally in normal (not reversed) order.
     */
    private void initRecyclerView() {
        final LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRvRecommendCompany.setLayoutManager(manager);
        // The adapter gets the same list the click listener reads, so a position from the adapter
        // indexes the matching CompanyModel.
        adapter = new RecommendCompanyAdapter(CompanyActivity.this, mCompanyList);
        adapter.setOnItemClickListener(new RecommendCompanyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, CompanyDetailActivity.class);
                // The "id" extra carries the value parsed from "inst_uid" in getRecommendCompany.
                intent.putExtra("id", mCompanyList.get(position).getId());
                startActivity(intent);
            }
        });
        mRvRecommendCompany.setAdapter(adapter);
    }

    /**
     * Uses the default vertical orientation. It is called only when the hot-sale list had at least
     * one item.
     */
    private void initHotSaleRecyclerView() {
        final LinearLayoutManager manager = new LinearLayoutManager(CompanyActivity.this);
        mRvHotSale.setLayoutManager(manager);
        // Item clicks are not set here, so any tap handling belongs to ServiceItemAdapter.
        serviceItemadapter = new ServiceItemAdapter(CompanyActivity.this, mServiceList);
        mRvHotSale.setAdapter(serviceItemadapter);
    }

    /**
     * Handles only the Back key. It does not call super, and it returns false for every key, Back
     * included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The isFinishing check keeps a dismiss from running on a window whose activity is
            // already closing.
            if (popupWindowServiceType != null && popupWindowServiceType.isShowing() &&
                    !isFinishing()) {
                popupWindowServiceType.dismiss();
                // Clearing the reference means the next Back press falls through to
                // backToBackstage.
                popupWindowServiceType = null;
            } else {
                // Back sends the app to the background through CommonMethod instead of finishing
                // this activity.
                CommonMethod.backToBackstage(CompanyActivity.this);
            }
        }
        return false;
    }

    /**
     * xUtils wires every listed view id to this one method; an id must appear both here and in a
     * switch case to do anything.
     */
    @Event({R.id.llLocation, R.id.llSearch, R.id.llHome, R.id.llNeedHall, R.id.llWorker, R.id.llMine,
            R.id.llType1, R.id.llType2, R.id.llType3, R.id.llType4, R.id.llType5,
            R.id.llType6, R.id.llType7, R.id.llType8, R.id.llType9, R.id.llType10, R.id.llType11, R.id.llType12,
            R.id.llType13, R.id.llType14, R.id.llType15, R.id.llType16,
            R.id.llType17, R.id.llType18, R.id.llType19, R.id.llType20,
            R.id.llTakecare, R.id.llClean, R.id.llRepair, R.id.llDistribution, R.id.llAccompany})
    private void clickEvent(View v) {
        // A click that CheckDoubleClickUtil reports as too quick a repeat is dropped completely.
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            Intent intent = null;
            try {
                switch (v.getId()) {
                    case R.id.llLocation:
                        // Opened for a result so that onActivityResult can pick up the chosen
                        // city, name and coordinates.
                        intent = new Intent(CompanyActivity.this, AddressSelectActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_PICK_ADDRESS);
                        break;
                    case R.id.llSearch:
                        // The search screen is opened with no extras.
                        intent = new Intent(CompanyActivity.this, SearchActivity.class);
                        startActivity(intent);
                        break;
                    // Slot buttons use the same index rule as initView: llTypeN sends type (N-1)%4 of
                    // category (N-1)/4 to CompanyListActivity as "sub_id" plus its name. These buttons
                    // read categoryList directly, so they rely on getService having filled it with
                    // five categories of four types each; a tap on one that is missing opens nothing.
                    case R.id.llType1:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(0).getTypeList().get(0).getId());
                        intent.putExtra("name",  categoryList.get(0).getTypeList().get(0).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType2:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(0).getTypeList().get(1).getId());
                        intent.putExtra("name", categoryList.get(0).getTypeList().get(1).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType3:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(0).getTypeList().get(2).getId());
                        intent.putExtra("name", categoryList.get(0).getTypeList().get(2).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType4:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(0).getTypeList().get(3).getId());
                        intent.putExtra("name", categoryList.get(0).getTypeList().get(3).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType5:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(1).getTypeList().get(0).getId());
                        intent.putExtra("name", categoryList.get(1).getTypeList().get(0).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType6:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(1).getTypeList().get(1).getId());
                        intent.putExtra("name", categoryList.get(1).getTypeList().get(1).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType7:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(1).getTypeList().get(2).getId());
                        intent.putExtra("name", categoryList.get(1).getTypeList().get(2).getName());

                        startActivity(intent);
                        break;
                    case R.id.llType8:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(1).getTypeList().get(3).getId());
                        intent.putExtra("name", categoryList.get(1).getTypeList().get(3).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType9:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(2).getTypeList().get(0).getId());
                        intent.putExtra("name", categoryList.get(2).getTypeList().get(0).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType10:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(2).getTypeList().get(1).getId());
                        intent.putExtra("name", categoryList.get(2).getTypeList().get(1).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType11:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(2).getTypeList().get(2).getId());
                        intent.putExtra("name", categoryList.get(2).getTypeList().get(2).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType12:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(2).getTypeList().get(3).getId());
                        intent.putExtra("name", categoryList.get(2).getTypeList().get(3).getName());
                        startActivity(intent);
                        break;

                    case R.id.llType13:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(3).getTypeList().get(0).getId());
                        intent.putExtra("name", categoryList.get(3).getTypeList().get(0).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType14:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(3).getTypeList().get(1).getId());
                        intent.putExtra("name", categoryList.get(3).getTypeList().get(1).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType15:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(3).getTypeList().get(2).getId());
                        intent.putExtra("name", categoryList.get(3).getTypeList().get(2).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType16:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(3).getTypeList().get(3).getId());
                        intent.putExtra("name", categoryList.get(3).getTypeList().get(3).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType17:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(4).getTypeList().get(0).getId());
                        intent.putExtra("name", categoryList.get(4).getTypeList().get(0).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType18:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(4).getTypeList().get(1).getId());
                        intent.putExtra("name", categoryList.get(4).getTypeList().get(1).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType19:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(4).getTypeList().get(2).getId());
                        intent.putExtra("name", categoryList.get(4).getTypeList().get(2).getName());
                        startActivity(intent);
                        break;
                    case R.id.llType20:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("sub_id", categoryList.get(4).getTypeList().get(3).getId());
                        intent.putExtra("name", categoryList.get(4).getTypeList().get(3).getName());
                        startActivity(intent);
                        break;
                    // Tab switches start the target screen with no transition animation and finish
                    // this one, so tabs replace each other instead of stacking.
                    case R.id.llHome:
                        intent = new Intent(CompanyActivity.this, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        break;
                    case R.id.llNeedHall:
                        intent = new Intent(CompanyActivity.this, NeedHallActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        break;
                    case R.id.llWorker:
                        intent = new Intent(CompanyActivity.this, WorkerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        break;
                    case R.id.llMine:
                        // A stored token counts as being logged in. Without one, Login opens on
                        // top, and this screen stays open underneath, so returning from Login
                        // lands here.
                        if (CommonMethod.getData("token", null) != null) {
                            intent = new Intent(CompanyActivity.this, MineActivity.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        } else {
                            intent = new Intent(CompanyActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    // The five shortcuts send the whole category as "pid", where the grid slots
                    // send a single type as "sub_id". The shortcuts map in order to categories 0
                    // to 4: take care, clean, repair, distribution, accompany.
                    case R.id.llTakecare:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("pid", categoryList.get(0).getId());
                        intent.putExtra("name", categoryList.get(0).getName());
                        startActivity(intent);
                        break;
                    case R.id.llClean:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("pid", categoryList.get(1).getId());
                        intent.putExtra("name", categoryList.get(1).getName());
                        startActivity(intent);
                        break;
                    case R.id.llRepair:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("pid", categoryList.get(2).getId());
                        intent.putExtra("name", categoryList.get(2).getName());
                        startActivity(intent);
                        break;
                    case R.id.llDistribution:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("pid", categoryList.get(3).getId());
                        intent.putExtra("name", categoryList.get(3).getName());
                        startActivity(intent);
                        break;
                    case R.id.llAccompany:
                        intent = new Intent(CompanyActivity.this, CompanyListActivity.class);
                        intent.putExtra("pid", categoryList.get(4).getId());
                        intent.putExtra("name", categoryList.get(4).getName());
                        startActivity(intent);
                        break;
                }
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                // A slot or shortcut whose category or type has not arrived (the category request
                // has not answered, failed, or sent fewer) opens nothing.
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the picked location for the next time the recommend and hot-sale requests run. Those
     * requests start only in onCreate, so this screen's lists are not reloaded after a pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a reply with no data changes nothing.
        if (requestCode == REQUEST_CODE_PICK_ADDRESS && resultCode == RESULT_OK && data != null) {
            city = data.getStringExtra("city");
            // The label shows the picked name right away, but this method does not save
            // "addressname". On the next onCreate, the label shows whatever that key held before.
            mTvLocation.setText(data.getStringExtra("name"));
            CommonMethod.saveData("city", city);

            // These coordinates are the "lat" and "lng" values that getRecommendCompany and
            // getHotSale send.
            CommonMethod.saveData("lat", data.getStringExtra("lat"));
            CommonMethod.saveData("lng", data.getStringExtra("lng"));
        }
    }

    /**
     * Requests the two-level service category tree, fills categoryList and then binds the grid. A
     * success code with a null or empty list leaves the grid unbound. A non-success code shows the
     * server message.
     */
    private void getService() {
        try {
            // randomString and timestamp are inherited fields shared by all three request methods.
            // Each method overwrites them and uses them in its own sign on the next lines, before
            // any other request runs.
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.cart.list");
            // The sign is the MD5 of a fixed prefix, the method name, the random string and the
            // timestamp concatenated in that order. A change to any body parameter above it must
            // keep this concatenation in step.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_API_SECRET" + "service.cart.list" + randomString + timestamp));
            // The response is handled in the callback, after onCreate has returned; categoryList
            // stays empty until then.
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only code 1 counts as success; a missing code reads as 0 through optInt
                        // and takes the toast branch.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // A null or absent "list" skips parsing and initView without a
                            // message.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    CategoryModel categoryModel;
                                    TypeModel typeModel;
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                        categoryModel = new CategoryModel();
                                        categoryModel.setId(tempJsonObject.optString("id"));
                                        categoryModel.setName(tempJsonObject.optString("name"));

                                        // A category without "children", or with an empty array,
                                        // keeps no type list. When initView reaches such a
                                        // category, it throws, and the catch below swallows the
                                        // error.
                                        if (!tempJsonObject.isNull("children")) {
                                            JSONArray tempJsonArray = tempJsonObject.optJSONArray("children");
                                            if (tempJsonArray.length() > 0) {
                                                List<TypeModel> typeList = new ArrayList<>();
                                                int length2 = tempJsonArray.length();
                                                for (int j = 0; j < length2; j++) {
                                                    // Reusing tempJsonObject is harmless here, because
                                                    // the category's own id and name were already read
                                                    // before the inner loop.
                                                    tempJsonObject = tempJsonArray.optJSONObject(j);
                                                    typeModel = new TypeModel();
                                                    typeModel.setId(tempJsonObject.optString("id"));
                                                    typeModel.setName(tempJsonObject.optString("name"));
                                                    // The server's "icon" URL becomes the image that
                                                    // initView loads into the slot.
                                                    typeModel.setImage(tempJsonObject.optString("icon"));
                                                    typeList.add(typeModel);
                                                }
                                                categoryModel.setTypeList(typeList);
                                            }
                                        }
                                        // Appended in server order, so the server's first category
                                        // becomes row one of the grid and the target of the first
                                        // shortcut.
                                        categoryList.add(categoryModel);
                                    }
                                    // Runs once after all categories are parsed; an exception from
                                    // a short list stops it partway and lands in the catch below.
                                    initView();
                                }
                            }
                        } else {
                            // Any code other than 1 shows the server's "msg" text to the user.
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network errors, cancellations and completion are all ignored, so a failed
                // request leaves the grid as the layout defines it with no message.
                @Override
                public void onError(Throwable throwable, boolean b) {
                }

                @Override
                public void onCancelled(CancelledException e) {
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
     * Asks for recommended providers near the stored coordinates and fills mCompanyList for the
     * horizontal list. Unlike the other two requests, an empty list still builds the adapter.
     */
    private void getRecommendCompany() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.inst.recommend");
            // Both coordinates come from storage; before any address pick they may be absent, and
            // they are passed through as whatever getData returns.
            params.addBodyParameter("lat", CommonMethod.getData("lat", null));
            params.addBodyParameter("lng", CommonMethod.getData("lng", null));
            // The signature follows the same pattern as in getService, but with this request's
            // method name.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_API_SECRET" + "service.inst.recommend" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            // When "list" is null or absent, no adapter is built and the
                            // recommended list stays blank.
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                int length = jsonArray.length();
                                CompanyModel companyModel;
                                for (int i = 0; i < length; i++) {
                                    companyModel = new CompanyModel();
                                    JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                                    // "inst_uid" becomes the id that the item click sends to
                                    // CompanyDetailActivity.
                                    companyModel.setId(tempJsonObject.optString("inst_uid"));
                                    companyModel.setPicture(tempJsonObject.optString("logo"));
                                    companyModel.setName(tempJsonObject.optString("inst_name"));
                                    // The distance text is copied from the "limit" field as a raw
                                    // string, with no unit conversion.
                                    companyModel.setDistance(tempJsonObject.optString("limit"));
                                    companyModel.setStar(tempJsonObject.optString("star"));
                                    companyModel.setOrderNumber(tempJsonObject.optString("order_num"));
                                    JSONArray tempJsonArray = tempJsonObject.optJSONArray("cart_name_list");
                                    // Names are read in server order. With 5 names only the first
                                    // 2 are kept; with 1 or 2, all are kept. An empty or missing
                                    // array leaves the skill list unset.
                                    if (tempJsonArray != null && tempJsonArray.length() > 0) {
                                        // at most two skill names are shown
                                        List<String> skillList = new ArrayList<>();
                                        if (tempJsonArray.length() > 2) {
                                            for (int j = 0; j < 2; j++) {
                                                skillList.add(tempJsonArray.optString(j));
                                            }
                                        } else {
                                            int length2 = tempJsonArray.length();
                                            for (int j = 0; j < length2; j++) {
                                                skillList.add(tempJsonArray.optString(j));
                                            }
                                        }
                                        companyModel.setSkillList(skillList);
                                    }
                                    // Each provider is added even when its skill list is unset, so
                                    // the adapter must accept a missing skill list.
                                    mCompanyList.add(companyModel);
                                }
                                // Called after the loop, so the adapter is created with every
                                // parsed provider already in the list.
                                initRecyclerView();
                            }
                        } else {
                            // Any code other than 1 shows the server's "msg" as a toast.
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Failures are ignored: no retry and no message, and the recommended list stays
                // empty.
                @Override
                public void onError(Throwable throwable, boolean b) {
                }

                @Override
                public void onCancelled(CancelledException e) {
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
     * Asks for hot-selling services near the stored coordinates and fills mServiceList. A null or
     * empty list builds no adapter.
     */
    private void getHotSale() {
        try {
            randomString = CommonMethod.getRandomString();
            timestamp = CommonMethod.getTimestamp();
            RequestParams params = CommonMethod.getParams(Const.BASEURL);
            params.addBodyParameter("random_str", randomString);
            params.addBodyParameter("timestamp", timestamp);
            params.addBodyParameter("method", "service.inst.hot");
            // Uses the same stored coordinates as the recommend request, with the same behaviour
            // when none have been saved yet.
            params.addBodyParameter("lat", CommonMethod.getData("lat", null));
            params.addBodyParameter("lng", CommonMethod.getData("lng", null));
            // The signature pattern matches the other requests, with "service.inst.hot" as the
            // method part.
            params.addBodyParameter("sign", CommonMethod.md5("YOUR_API_SECRET" + "service.inst.hot" + randomString + timestamp));
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("response_data");
                            if (!jsonObject.isNull("list")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray.length() > 0) {
                                    int length = jsonArray.length();
                                    ServiceModel serviceModel;
                                    for (int i = 0; i < length; i++) {
                                        serviceModel = new ServiceModel();
                                        // jsonObject is reused for each list item. After the loop
                                        // it holds the last item, and nothing reads it afterwards.
                                        jsonObject = jsonArray.optJSONObject(i);
                                        // The provider uid goes into service_id, and the service's
                                        // "sub_id" goes into id, the reverse of what the field
                                        // names suggest.
                                        serviceModel.setService_id(jsonObject.optString("inst_uid"));
                                        serviceModel.setId(jsonObject.optString("sub_id"));
                                        serviceModel.setPicture(jsonObject.optString("icon"));
                                        serviceModel.setName(jsonObject.optString("service_name"));
                                        serviceModel.setPrice(jsonObject.optString("price"));
                                        // The distance limit, order count, unit and remark are
                                        // kept as raw strings for the adapter to show.
                                        serviceModel.setDistanceLimit(jsonObject.optString("service_limit"));
                                        serviceModel.setOrderNumber(jsonObject.optString("order_num"));
                                        serviceModel.setUnit(jsonObject.optString("unit"));
                                        serviceModel.setRemark(jsonObject.optString("remark"));
                                        mServiceList.add(serviceModel);
                                    }
                                    // Runs only after a non-empty list is fully parsed.
                                    initHotSaleRecyclerView();
                                }
                            }
                        } else {
                            // Any code other than 1 shows the server's "msg" text as a toast.
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Errors and cancellation are ignored, so a failed hot-sale request leaves the
                // list empty without a message.
                @Override
                public void onError(Throwable throwable, boolean b) {
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
