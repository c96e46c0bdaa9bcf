/*
 * Binds one need record into a banner page: avatar, name, publish date, service and budget text.
 * The banner library calls getLayoutId() for the page layout and onBind() for each page. The
 * holder keeps only the context used by Glide and one date formatter.
 */
package com.velvinia.yanglaobang.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.NeedModel;
import com.velvinia.yanglaobang.util.StringUtil;
import com.zhpan.bannerview.holder.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 需求轮播页：发布人头像、昵称、发布日期、服务和预算，显示方式同需求大厅列表
 */
public class BannerNeedViewHolder implements ViewHolder<NeedModel> {
    private Context mContext;
    /**
     * Formats in the device's default time zone, so the day shown can differ between devices for
     * times near midnight.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    public BannerNeedViewHolder(Context context) {
        mContext = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.banner_need_item;
    }

    @Override
    public void onBind(View itemView, NeedModel data, int position, int size) {
        // A blank picture skips the load and leaves the image view as it was; a load that fails
        // shows the default head drawable.
        if (!StringUtil.isBlank(data.getPicture())) {
            RequestOptions options = new RequestOptions().error(R.drawable.head_default);
            Glide.with(mContext).load(data.getPicture()).apply(options).into((NiceImageView) itemView.findViewById(R.id.ivBannerHead));
        }
        ((TextView) itemView.findViewById(R.id.tvBannerName)).setText(data.getName());
        // 发布时间为秒，补"000"转为毫秒
        ((TextView) itemView.findViewById(R.id.tvBannerTime)).setText("发布于" + mFormat.format(new Date(Long.parseLong(data.getBroadcastTime() + "000"))));
        ((TextView) itemView.findViewById(R.id.tvBannerService)).setText(data.getService());
        // Price type "0" shows a negotiable budget and hides the amount; any other type prints the
        // price followed by the yuan unit.
        if (data.getPriceType().equals("0")) {
            ((TextView) itemView.findViewById(R.id.tvBannerPrice)).setText("需求预算：面议");
        } else {
            ((TextView) itemView.findViewById(R.id.tvBannerPrice)).setText("需求预算：" + data.getPrice() + "元");
        }
    }
}
