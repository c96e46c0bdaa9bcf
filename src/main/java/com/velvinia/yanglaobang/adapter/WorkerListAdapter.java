/*
 * Shows nearby workers as rows with a photo, medal, name, star rating, service count, distance and
 * a horizontal list of skills. onBindViewHolder parses the order count and the star rating from
 * strings, then picks the medal and star icons from them. Each row that has skills gets its own
 * SkillAdapter. Taps go through an optional OnItemClickListener, which must be set before rows are
 * bound. The skillAdapter field is overwritten on every bind that has skills.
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
import com.bumptech.glide.request.RequestOptions;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.WorkerModel;
import com.velvinia.yanglaobang.ui.NiceImageView;

import java.util.List;

public class WorkerListAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    private List<WorkerModel> mWorkerList;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public WorkerListAdapter(Activity context, List<WorkerModel> workerList) {
        this.mContext = context;
        this.mWorkerList = workerList;
    }

    @Override
    public int getItemCount() {
        return mWorkerList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new WorkerHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.worker_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        // A default header icon stands in when the worker's picture fails to load.
        RequestOptions options = new RequestOptions().error(R.drawable.icon_header);
        Glide.with(mContext).load(mWorkerList.get(i).getPicture()).apply(options).into(((WorkerHolder) viewHolder).mPicture);

        // Integer.parseInt throws NumberFormatException for an empty, null or non-numeric order
        // count, which fails the whole bind.
        int orderNumber = Integer.parseInt(mWorkerList.get(i).getOrderNumber());
        ((WorkerHolder) viewHolder).mOrderNumber.setText("累计服务" + orderNumber + "次");
        // Medal tiers are bronze under 10 services, silver from 10 to 19 and gold from 20 up, so
        // 15 gives silver and 20 gives gold.
        if (orderNumber < 10) {
            ((WorkerHolder) viewHolder).mLevel.setImageResource(R.drawable.icon_bronze_medal);
        } else if (orderNumber >= 10 && orderNumber < 20) {
            ((WorkerHolder) viewHolder).mLevel.setImageResource(R.drawable.icon_silver_medal);
        } else {
            ((WorkerHolder) viewHolder).mLevel.setImageResource(R.drawable.icon_gold_medal);
        }

        ((WorkerHolder) viewHolder).mName.setText(mWorkerList.get(i).getName());

        // Double.parseDouble throws NullPointerException on null and NumberFormatException on text
        // it cannot parse.
        double star = Double.parseDouble(mWorkerList.get(i).getStar());
        // Stars 2–5 are lit, then those above the rating get the unstar icon, e.g. 3.5 greys stars
        // 4 and 5 and 5.0 greys none; star 1 is never changed.
        ((WorkerHolder) viewHolder).mIvStar2.setImageResource(R.drawable.icon_star);
        ((WorkerHolder) viewHolder).mIvStar3.setImageResource(R.drawable.icon_star);
        ((WorkerHolder) viewHolder).mIvStar4.setImageResource(R.drawable.icon_star);
        ((WorkerHolder) viewHolder).mIvStar5.setImageResource(R.drawable.icon_star);
        // The thresholds are strict: 1.9 greys stars 2 to 5, while exactly 2.0 greys only stars 3
        // to 5.
        if (star < 2) {
            ((WorkerHolder) viewHolder).mIvStar2.setImageResource(R.drawable.icon_unstar);
            ((WorkerHolder) viewHolder).mIvStar3.setImageResource(R.drawable.icon_unstar);
            ((WorkerHolder) viewHolder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((WorkerHolder) viewHolder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 3) {
            ((WorkerHolder) viewHolder).mIvStar3.setImageResource(R.drawable.icon_unstar);
            ((WorkerHolder) viewHolder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((WorkerHolder) viewHolder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 4) {
            ((WorkerHolder) viewHolder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((WorkerHolder) viewHolder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 5) {
            ((WorkerHolder) viewHolder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        }

        ((WorkerHolder) viewHolder).mDistance.setText("距离" + mWorkerList.get(i).getDistance() + "km");

        // The skill list is set up only when the worker has at least one skill; with none, the
        // nested list loses its adapter.
        if (mWorkerList.get(i).getSkillList() != null && mWorkerList.get(i).getSkillList().size() > 0) {
            // A new horizontal layout manager and a new adapter are made on each bind, since a
            // recycled row may have shown another worker's skills.
            LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            ((WorkerHolder) viewHolder).mRvSkillList.setLayoutManager(manager);
            // Also stored in the shared skillAdapter field, which ends up holding the adapter of
            // whichever row with skills was bound last.
            skillAdapter = new SkillAdapter(mContext, mWorkerList.get(i).getSkillList());
            ((WorkerHolder) viewHolder).mRvSkillList.setAdapter(skillAdapter);
        } else {
            ((WorkerHolder) viewHolder).mRvSkillList.setAdapter(null);
        }

        // Rows bound while no listener is set cannot be tapped until they are bound again.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getPosition is read at tap time, so it gives the holder's current place
                    // rather than the bound index i.
                    mOnItemClickListener.onItemClick(viewHolder.itemView, viewHolder.getPosition());
                }
            });
        }
    }

    /**
     * Looks up all row views once per inflated row, including the nested skill list.
     */
    public class WorkerHolder extends RecyclerView.ViewHolder {
        public ImageView mLevel;
        public NiceImageView mPicture;
        public TextView mName;
        public RecyclerView mRvSkillList;
        public ImageView mIvStar1, mIvStar2, mIvStar3, mIvStar4, mIvStar5;
        public TextView mOrderNumber;
        public TextView mDistance;

        public WorkerHolder(View itemView) {
            super(itemView);
            mLevel = itemView.findViewById(R.id.level);
            mPicture = itemView.findViewById(R.id.picture);
            mName = itemView.findViewById(R.id.name);
            mRvSkillList = itemView.findViewById(R.id.rvSkillList);
            mIvStar1 = itemView.findViewById(R.id.ivStar1);
            mIvStar2 = itemView.findViewById(R.id.ivStar2);
            mIvStar3 = itemView.findViewById(R.id.ivStar3);
            mIvStar4 = itemView.findViewById(R.id.ivStar4);
            mIvStar5 = itemView.findViewById(R.id.ivStar5);
            mOrderNumber = itemView.findViewById(R.id.orderNumber);
            mDistance = itemView.findViewById(R.id.distance);
        }
    }

    /**
     * Holds only the most recent SkillAdapter; each row's nested list keeps its own adapter
     * through setAdapter.
     */
    private SkillAdapter skillAdapter;
}
