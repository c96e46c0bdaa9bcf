package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapView (a map renderer): a plain view that keeps the centre and the markers
 * of its {@link BaiduMap} and draws a plain background with a dot per marker, placed around the centre.
 */
public class MapView extends View {
    private static final float PIXELS_PER_DEGREE = 50000f;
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
        LatLng center = mMap.center;
        for (LatLng point : mMap.markers) {
            float x = getWidth() / 2f, y = getHeight() / 2f;
            if (center != null) {
                x += (float) (point.longitude - center.longitude) * PIXELS_PER_DEGREE;
                y -= (float) (point.latitude - center.latitude) * PIXELS_PER_DEGREE;
            }
            canvas.drawCircle(x, y, 12f, mPaint);
        }
    }
}
