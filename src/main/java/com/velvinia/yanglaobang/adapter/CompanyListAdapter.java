/*
 * Binds company records to worker-list rows: a photo, the name, a cumulative service count with a
 * medal tier, a floored five-star rating, a distance in km and a horizontal nested list of skills.
 * Order count and rating arrive as strings and are parsed on each bind, so a null or non-numeric
 * value throws and the row is not bound. Row taps go to an optional listener, which has to be set
 * before rows bind.
 */
package com.velvinia.yanglaobang.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.CompanyModel;
import com.velvinia.yanglaobang.ui.NiceImageView;

import java.util.List;

public class CompanyListAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private List<CompanyModel> mCompanyList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Only refers to the skill adapter made by the latest bind with skills; each row's nested list
     * keeps its own.
     */
    private SkillAdapter skillAdapter;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public CompanyListAdapter(Activity context, List<CompanyModel> CompanyList) {
        mContext = context;
        mCompanyList = CompanyList;
    }

    @Override
    public int getItemCount() {
        // Row count comes straight from the caller's list, which the adapter holds by reference.
        return mCompanyList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new CompanyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.worker_list_item, parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        Glide.with(mContext).load(mCompanyList.get(position).getPicture()).into(((CompanyHolder) holder).mPicture);
        ((CompanyHolder) holder).mName.setText(mCompanyList.get(position).getName());
        // Integer.parseInt accepts only whole numbers, so a value such as "12.5" throws
        // NumberFormatException.
        int orderNumber = Integer.parseInt(mCompanyList.get(position).getOrderNumber());
        ((CompanyHolder) holder).mOrderNumber.setText("累计服务" + orderNumber + "次");
        // Tiers by count: below 10 bronze, 10 to 19 silver, 20 and above gold. For example 15
        // fails the first test and passes the second, giving silver, while 20 reaches the else
        // branch for gold.
        if (orderNumber < 10) {
            ((CompanyHolder) holder).mLevel.setImageResource(R.drawable.icon_bronze_medal);
        } else if (orderNumber >= 10 && orderNumber < 20) {
            ((CompanyHolder) holder).mLevel.setImageResource(R.drawable.icon_silver_medal);
        } else {
            ((CompanyHolder) holder).mLevel.setImageResource(R.drawable.icon_gold_medal);
        }

        // Lights stars 2–5, then greys the trailing ones. The rating is floored, e.g. 2.5 greys
        // stars 3–5. Star 1 is never touched, and 5 or more leaves every star lit.
        double star = Double.parseDouble(mCompanyList.get(position).getStar());
        ((CompanyHolder) holder).mIvStar2.setImageResource(R.drawable.icon_star);
        ((CompanyHolder) holder).mIvStar3.setImageResource(R.drawable.icon_star);
        ((CompanyHolder) holder).mIvStar4.setImageResource(R.drawable.icon_star);
        ((CompanyHolder) holder).mIvStar5.setImageResource(R.drawable.icon_star);
        // For example "4.0" fails every test up to star < 5, so only star 5 is greyed and four
        // stars stay lit.
        if (star < 2) {
            ((CompanyHolder) holder).mIvStar2.setImageResource(R.drawable.icon_unstar);
            ((CompanyHolder) holder).mIvStar3.setImageResource(R.drawable.icon_unstar);
            ((CompanyHolder) holder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((CompanyHolder) holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 3) {
            ((CompanyHolder) holder).mIvStar3.setImageResource(R.drawable.icon_unstar);
            ((CompanyHolder) holder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((CompanyHolder) holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 4) {
            ((CompanyHolder) holder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((CompanyHolder) holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 5) {
            ((CompanyHolder) holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        }

        ((CompanyHolder) holder).mDistance.setText("距离"+mCompanyList.get(position).getDistance()+"km");

        // The skill list's layout manager and adapter are only set when skills are present;
        // without skills the list loses its adapter.
        if (mCompanyList.get(position).getSkillList() != null && mCompanyList.get(position).getSkillList().size() > 0) {
            // A new horizontal, non-reversed manager is made on every bind, replacing the one the
            // recycled list had.
            LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            ((CompanyHolder) holder).mRvSkillList.setLayoutManager(manager);
            // Each bind builds a fresh SkillAdapter for the current record, so a recycled row
            // never keeps the previous company's skills.
            skillAdapter = new SkillAdapter(mContext, mCompanyList.get(position).getSkillList());
            ((CompanyHolder) holder).mRvSkillList.setAdapter(skillAdapter);
        } else {
            ((CompanyHolder) holder).mRvSkillList.setAdapter(null);
        }

        // A handler is set only when a listener exists at bind time; the position is read when the
        // row is tapped, so it tracks moves made after binding.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                }
            });
        }
    }

    /**
     * Caches the row's child views at inflation; mIvStar1 is looked up but binding never changes
     * it.
     */
    public class CompanyHolder extends RecyclerView.ViewHolder {
        public ImageView mLevel;
        public NiceImageView mPicture;
        public TextView mName;
        public RecyclerView mRvSkillList;
        public ImageView mIvStar1;
        public ImageView mIvStar2;
        public ImageView mIvStar3;
        public ImageView mIvStar4;
        public ImageView mIvStar5;
        public TextView mOrderNumber;
        public TextView mDistance;

        public CompanyHolder(View itemView) {
            super(itemView);
            mLevel = (ImageView) itemView.findViewById(R.id.level);
            mPicture = (NiceImageView) itemView.findViewById(R.id.picture);
            mName = (TextView) itemView.findViewById(R.id.name);
            mRvSkillList = (RecyclerView) itemView.findViewById(R.id.rvSkillList);
            mIvStar1 = (ImageView) itemView.findViewById(R.id.ivStar1);
            mIvStar2 = (ImageView) itemView.findViewById(R.id.ivStar2);
            mIvStar3 = (ImageView) itemView.findViewById(R.id.ivStar3);
            mIvStar4 = (ImageView) itemView.findViewById(R.id.ivStar4);
            mIvStar5 = (ImageView) itemView.findViewById(R.id.ivStar5);
            mOrderNumber = (TextView) itemView.findViewById(R.id.orderNumber);
            mDistance = (TextView) itemView.findViewById(R.id.distance);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
