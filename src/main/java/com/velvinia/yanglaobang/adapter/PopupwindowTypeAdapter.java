/*
 * Shows the names of TypeModel entries as popupwindow_type_item rows in a popup and passes a tap
 * on a row to the optional OnItemClickListener with its layout position. The adapter keeps no
 * selection state of its own.
 */
package com.velvinia.yanglaobang.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.TypeModel;

import java.util.List;

/**
 * 服务类型弹出窗适配器
 */

public class PopupwindowTypeAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private List<TypeModel> mTypeList;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public PopupwindowTypeAdapter(Activity context, List<TypeModel> typeList) {
        this.mContext = context;
        this.mTypeList = typeList;
    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServiceTypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ((ServiceTypeHolder) holder).mTvService.setText(mTypeList.get(position).getName());
        // A listener set after rows are bound reaches only rows bound later.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, from the current layout.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * Holds the single name TextView of a row, found once at inflation.
     */
    public class ServiceTypeHolder extends RecyclerView.ViewHolder {

        public TextView mTvService;

        public ServiceTypeHolder(View itemView) {
            super(itemView);
            mTvService = (TextView) itemView.findViewById(R.id.tvService);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
