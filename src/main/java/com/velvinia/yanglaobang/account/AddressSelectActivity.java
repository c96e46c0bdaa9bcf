/*
 * Lists places for the address picker. On open it searches within 5000 metres of the coordinates
 * saved under "lat" and "lng". The search button runs a keyword search in the saved city, or falls
 * back to the nearby search when the keyword is blank. Both searches feed one listener that
 * refills the list and notifies the adapter. Tapping a row returns the place's name, city and
 * coordinates with RESULT_OK.
 */
package com.velvinia.yanglaobang.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.velvinia.yanglaobang.BaseActivity;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.adapter.PoiAdapter;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择地址：当前位置附近的地点，或城市内按关键字搜索的地点；点选后返回 name、city、lat、lng
 */
public class AddressSelectActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.etKeyword)
    private EditText mEtKeyword;
    @ViewInject(R.id.rvPoiList)
    private RecyclerView mRvPoiList;
    /**
     * The adapter is built over this list. The search listener clears and refills it, then
     * notifies the adapter.
     */
    private List<PoiInfo> mPoiList = new ArrayList<>();
    private PoiAdapter adapter;
    private PoiSearch mPoiSearch;
    private String city;
    /**
     * Stays null when the saved coordinates are missing or not numbers. Nearby search is then
     * skipped, and the list stays empty until a keyword search.
     */
    private LatLng location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(R.string.select_address_title));
        city = CommonMethod.getData("city", "");
        try {
            location = new LatLng(Double.parseDouble(CommonMethod.getData("lat", "")),
                    Double.parseDouble(CommonMethod.getData("lng", "")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRvPoiList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PoiAdapter(this, mPoiList);
        adapter.setOnItemClickListener(new PoiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mPoiList directly, which relies on the adapter showing rows
                // in the same order.
                PoiInfo poiInfo = mPoiList.get(position);
                // The launching intent is reused as the result, so its own extras travel back
                // alongside these four.
                Intent intent = getIntent();
                intent.putExtra("name", poiInfo.name);
                intent.putExtra("city", poiInfo.city);
                // Coordinates are turned into strings, the form AddressEditActivity keeps and
                // sends.
                intent.putExtra("lat", String.valueOf(poiInfo.location.latitude));
                intent.putExtra("lng", String.valueOf(poiInfo.location.longitude));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mRvPoiList.setAdapter(adapter);
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // Each result clears the old rows first, so a search with no places leaves an
                // empty list.
                mPoiList.clear();
                if (poiResult.getAllPoi() != null) {
                    mPoiList.addAll(poiResult.getAllPoi());
                }
                adapter.notifyDataSetChanged();
            }
        });
        searchNearby();
    }

    /**
     * 当前位置附近的地点
     */
    private void searchNearby() {
        if (location != null) {
            // An empty keyword with a 5000 m radius around the saved point.
            mPoiSearch.searchNearby(new PoiNearbySearchOption().location(location).keyword("").radius(5000));
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the search object when the page is destroyed.
        mPoiSearch.destroy();
        super.onDestroy();
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        return false;
    }

    @Event({R.id.llBack, R.id.tvSearch})
    private void clickEvent(View view) {
        if (CheckDoubleClickUtil.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.llBack:
                backEvent();
                break;
            case R.id.tvSearch://城市内按关键字搜索，关键字为空时回到附近地点
                String keyword = mEtKeyword.getText().toString().trim();
                if (StringUtil.isBlank(keyword)) {
                    searchNearby();
                } else {
                    // The city comes from saved data with "" as its default.
                    mPoiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword));
                }
                break;
        }
    }
}
