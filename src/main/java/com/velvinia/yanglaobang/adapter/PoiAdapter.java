/*
 * Shows Baidu map PoiInfo search results in poi_item rows, each with the place name and address.
 * The first row is marked with a blue location icon and a purple name, and the other rows with a
 * grey icon and a black name. A tap on a row is passed to the optional OnItemClickListener with
 * the row's layout position.
 */
package com.velvinia.yanglaobang.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.AddressSelectActivity;

import java.util.List;

/**
 * 搜索POI列表适配器
 */

public class PoiAdapter extends RecyclerView.Adapter {

    /**
     * Typed as AddressSelectActivity; the adapter uses only its resources, to resolve the name
     * colors.
     */
    private AddressSelectActivity mContext;
    private List<PoiInfo> mPoiList;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public PoiAdapter(AddressSelectActivity context, List<PoiInfo> poiList) {
        this.mContext = context;
        this.mPoiList = poiList;
    }

    @Override
    public int getItemCount() {
        return mPoiList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PoiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_item, parent, false));
    }

    /**
     * Rows are styled by position alone, so after the list changes, whichever result is first
     * takes the highlight once rows are rebound.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        //设置搜索的结果
        PoiInfo poiInfo = mPoiList.get(position);
        ((PoiHolder) holder).tv_name.setText(poiInfo.name);
        ((PoiHolder) holder).tv_address.setText(poiInfo.address);
        //控制搜索结果的显示
        if (position == 0) {
            ((PoiHolder) holder).iv_point.setImageResource(R.drawable.map_blue_location);
            ((PoiHolder) holder).tv_name.setTextColor(mContext.getResources().getColor(R.color.purple));
        } else {
            ((PoiHolder) holder).iv_point.setImageResource(R.drawable.map_grey_location);
            ((PoiHolder) holder).tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // The click handler is attached only when a listener was set before this bind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the position as currently laid out, read when the
                    // tap happens.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * Holds the icon, name and address views of a row, found once at inflation.
     */
    public class PoiHolder extends RecyclerView.ViewHolder {
        public ImageView iv_point;
        public TextView tv_name;
        public TextView tv_address;

        public PoiHolder(View itemView) {
            super(itemView);
            iv_point = (ImageView) itemView.findViewById(R.id.iv_point);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
