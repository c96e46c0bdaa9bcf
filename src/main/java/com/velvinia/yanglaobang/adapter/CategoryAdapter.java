/*
 * Shows a single-choice list of categories in a RecyclerView and highlights the entry whose click
 * flag is "true". A tap marks the tapped entry "true" and every other entry "false", redraws the
 * list, and reports the position to the OnItemClickListener. The selection lives in the
 * CategoryModel entries themselves, so it comes back correctly when rows are rebound while
 * scrolling.
 */
package com.velvinia.yanglaobang.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.CategoryModel;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Used only to read color resources while binding.
     */
    private Activity mContext;
    private List<CategoryModel> mCategoryList;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public CategoryAdapter(Activity context, List<CategoryModel> categoryList) {
        mContext = context;
        mCategoryList = categoryList;
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The flag is compared with the string "true", so any other value, such as "false" or "",
        // gets the unselected style. A null flag throws here.
        if (mCategoryList.get(position).getClick().equals("true")) {
            ((CategoryHolder) holder).mTip.setVisibility(View.VISIBLE);
            ((CategoryHolder) holder).mTvCategory.setTextColor(mContext.getResources().getColor(R.color.purple));
            ((CategoryHolder) holder).mLlCategory.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        } else {
            ((CategoryHolder) holder).mTip.setVisibility(View.GONE);
            ((CategoryHolder) holder).mTvCategory.setTextColor(mContext.getResources().getColor(R.color.black));
            ((CategoryHolder) holder).mLlCategory.setBackgroundColor(mContext.getResources().getColor(R.color.background1));
        }
        ((CategoryHolder) holder).mTvCategory.setText(mCategoryList.get(position).getName());
        // Without a listener at bind time, a tap on the row does not change the selection.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loop leaves exactly one entry as "true". Tapping position 2 of 4 leaves
                    // entries 0, 1 and 3 as "false". notifyDataSetChanged then rebinds the rows so
                    // the highlight moves to the tapped one.
                    int size = mCategoryList.size();
                    for (int i = 0; i < size; i++) {
                        if (i == holder.getPosition()) {
                            mCategoryList.get(i).setClick("true");
                        } else {
                            mCategoryList.get(i).setClick("false");
                        }
                        notifyDataSetChanged();
                    }
                    // The listener runs after the flags have changed, so it sees the new
                    // selection.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                }
            });
        }
    }


    /**
     * mTip is the marker shown only on the selected row, next to its recolored text and
     * background.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder {
        public View mTip;
        public TextView mTvCategory;
        public LinearLayout mLlCategory;

        public CategoryHolder(View itemView) {
            super(itemView);

            mLlCategory = (LinearLayout) itemView.findViewById(R.id.llCategory);
            mTip = itemView.findViewById(R.id.tip);
            mTvCategory = (TextView) itemView.findViewById(R.id.tvCategory);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
