/*
 * Binds CompanyModel entries to recommend_company_item rows: a photo, the name, total sales, a
 * rating, the distance in km and a nested horizontal list of skills shown by SkillAdapter. Sales
 * and rating arrive as strings and are parsed to numbers before display. A tap on a row is passed
 * to the optional OnItemClickListener.
 */
package com.velvinia.yanglaobang.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.CompanyModel;
import com.velvinia.yanglaobang.ui.NiceImageView;

import java.util.List;

/**
 * 公司推荐页适配器
 */

public class RecommendCompanyAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private List<CompanyModel> mCompanyList;
    /**
     * Holds only the SkillAdapter created by the most recent bind that had skills; each row's
     * nested list keeps its own adapter.
     */
    private SkillAdapter skillAdapter;

    public RecommendCompanyAdapter(Activity context, List<CompanyModel> CompanyList) {
        this.mContext = context;
        this.mCompanyList = CompanyList;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mCompanyList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CompanyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_company_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Unlike the worker adapter, no error drawable is applied for a failed load.
        Glide.with(mContext).load(mCompanyList.get(position).getPicture()).into(((CompanyHolder) holder).mIvPhoto);
        ((CompanyHolder) holder).mTvName.setText(mCompanyList.get(position).getName());
        // Parsed to int, so "12" shows as "累计销量：12"; a null or non-numeric string throws
        // NumberFormatException out of this method, as nothing here catches it.
        int orderNumber = Integer.parseInt(mCompanyList.get(position).getOrderNumber());
        ((CompanyHolder) holder).mTvOrderNumber.setText("累计销量：" + orderNumber);
        // Parsed to double and printed with Java's double formatting, so "4" shows as "4.0分" and
        // "4.5" as "4.5分".
        double star = Double.parseDouble(mCompanyList.get(position).getStar());
        ((CompanyHolder) holder).mTvComment.setText(star + "分");
        ((CompanyHolder) holder).mTvDistance.setText("距离：" + mCompanyList.get(position).getDistance() + "km");
        // The skill list is filled only when it is non-empty, and emptied otherwise. Its skills
        // are laid out in a horizontal row inside the item.
        if (mCompanyList.get(position).getSkillList() != null && mCompanyList.get(position).getSkillList().size() > 0) {
            // A new layout manager and SkillAdapter are created on every bind with skills, since
            // the recycled row may have shown another company's skills.
            LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            ((CompanyHolder) holder).mRvSkillList.setLayoutManager(manager);
            skillAdapter = new SkillAdapter(mContext, mCompanyList.get(position).getSkillList());
            ((CompanyHolder) holder).mRvSkillList.setAdapter(skillAdapter);
        } else {
            ((CompanyHolder) holder).mRvSkillList.setAdapter(null);
        }
        // The row click handler is attached only if a listener was set before this bind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken from the holder when the tap happens.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                }
            });
        }
    }

    public class CompanyHolder extends RecyclerView.ViewHolder {

        public NiceImageView mIvPhoto;
        public TextView mTvName;
        public RecyclerView mRvSkillList;
        public TextView mTvComment;
        public TextView mTvOrderNumber;
        public TextView mTvDistance;

        public CompanyHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.ivPhoto);
            mTvName = itemView.findViewById(R.id.tvName);
            mRvSkillList = itemView.findViewById(R.id.rvSkillList);
            mTvComment = itemView.findViewById(R.id.tvComment);
            mTvOrderNumber = itemView.findViewById(R.id.tvOrderNumber);
            mTvDistance = itemView.findViewById(R.id.tvDistance);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
