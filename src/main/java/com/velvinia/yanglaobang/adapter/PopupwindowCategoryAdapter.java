/*
 * Lists CategoryModel entries in a popup as popupwindow_category_item rows and keeps a single
 * selection among them. Each model stores its selected state as the string "true" or "false"; a
 * bound row is purple when its flag is "true" and black otherwise. Tapping a row rewrites the
 * flags so that only the tapped entry is "true", redraws the list and then reports the tap to the
 * listener.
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
import com.velvinia.yanglaobang.model.CategoryModel;

import java.util.List;

/**
 * 类型筛选弹出窗适配器
 */

public class PopupwindowCategoryAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private List<CategoryModel> mCategoryList;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public PopupwindowCategoryAdapter(Activity context, List<CategoryModel> categoryList) {
        this.mContext = context;
        this.mCategoryList = categoryList;
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Only the exact string "true" counts as selected; any other value gives black text.
        if (mCategoryList.get(position).getClick().equals("true")) {
            ((CategoryHolder) holder).mTvCategory.setTextColor(mContext.getResources().getColor(R.color.purple));
        } else {
            ((CategoryHolder) holder).mTvCategory.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        ((CategoryHolder) holder).mTvCategory.setText(mCategoryList.get(position).getName());
        // Without a listener set before binding, rows get no click handler, so the selection
        // cannot change from the popup.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a list of three with the second row tapped, the flags become "false",
                    // "true", "false".
                    for (int i = 0, l = mCategoryList.size(); i < l; i++) {
                        if (i == holder.getPosition()) {
                            mCategoryList.get(i).setClick("true");
                        } else {
                            mCategoryList.get(i).setClick("false");
                        }
                        // Redraws all rows so their colors follow the new flags.
                        notifyDataSetChanged();
                    }
                    // Runs after the flags are updated, so the listener sees the new selection in
                    // the shared list.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                }
            });
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        public TextView mTvCategory;

        public CategoryHolder(View itemView) {
            super(itemView);
            mTvCategory = itemView.findViewById(R.id.tvCategory);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
