/*
 * Shows one address as text and, when the launching intent carries "lat" and "lng" strings that
 * parse as numbers, centres the embedded map on that point and puts a marker there. All the work
 * happens in onCreate. The back key finishes the page, and so does the back button unless
 * CheckDoubleClickUtil reports the tap as a repeat.
 */
package com.velvinia.yanglaobang;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.velvinia.yanglaobang.util.CheckDoubleClickUtil;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 地址地图：显示地址文字，地图以该位置为中心并加标记（经纬度可能为空）
 */
public class AddressMapShowActivity extends BaseActivity {
    @ViewInject(R.id.tvTitle)
    private TextView mTvTitle;
    @ViewInject(R.id.tvAddress)
    private TextView mTvAddress;
    @ViewInject(R.id.mapView)
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_map_show);
        x.view().inject(this);
        mTvTitle.setText(getResources().getString(R.string.address_map_title));
        mTvAddress.setText(getIntent().getStringExtra("address"));
        // If an extra is missing or not a number, parseDouble throws and the whole map step is
        // skipped. The page still opens, showing the address text over a map left at its default
        // position.
        try {
            LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
                    Double.parseDouble(getIntent().getStringExtra("lng")));
            BaiduMap baiduMap = mMapView.getMap();
            // The map is centred and then marked at the same point. For example, lat "31.2" and
            // lng "121.5" give LatLng(31.2, 121.5) for both steps.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
            baiduMap.addOverlay(new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_blue_location)));
        } catch (Exception e) {
            // 没有经纬度时只显示地址文字
            e.printStackTrace();
        }
    }

    private void backEvent() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
        }
        // The page is finished first, and then false is returned for every key, including back.
        return false;
    }

    @Event({R.id.llBack})
    private void clickEvent(View view) {
        if (!CheckDoubleClickUtil.isDoubleClick()) {
            backEvent();
        }
    }
}
