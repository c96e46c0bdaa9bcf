package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Baidu map SDK's MapView (a map renderer): a plain view that keeps the centre and the markers
 * of its {@link BaiduMap} and draws a plain background with the marker's dot at the centre (the app centres on
 * its one marker).
 */
public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xee, 0xee, 0xe8));
        if (!mMap.markers.isEmpty()) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12f, mPaint);
        }
    }
}
