/*
 * Banner page holder whose data item is an image address; each bind loads that address with Glide
 * into the page's one image view, using the item view's own context.
 */
package com.velvinia.yanglaobang.ui;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvinia.yanglaobang.R;
import com.zhpan.bannerview.holder.ViewHolder;

/**
 * 网络图片轮播页：每页显示一张图片地址的图片
 */
public class BannerNetViewHolder implements ViewHolder<String> {

    @Override
    public int getLayoutId() {
        return R.layout.banner_net_item;
    }

    @Override
    public void onBind(View itemView, String data, int position, int size) {
        ImageView imageView = itemView.findViewById(R.id.ivBanner);
        Glide.with(itemView.getContext()).load(data).into(imageView);
    }
}
