/*
 * Clips an image view to a rounded rectangle covering its full bounds, using an outline provider
 * that reads the view's size each time the outline is requested.
 */
package com.velvinia.yanglaobang.ui;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * 圆角图片：按圆角矩形裁剪
 */
public class NiceImageView extends ImageView {

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six dp converted to pixels, e.g. 18 px at density 3; computed once per view.
        final float radius = 6 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline only shapes shadows and the image is not clipped.
        setClipToOutline(true);
    }
}
