/*
 * Binds WorkerModel entries to recommend_worker_item rows showing a photo, the worker's name and
 * one service line, and passes a tap on a row to the optional OnItemClickListener.
 */
package com.velvinia.yanglaobang.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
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

import java.util.List;

/**
 * 工人推荐页适配器
 */

public class RecommendWorkerAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private List<WorkerModel> mWorkerList;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The list is kept by reference; getItemCount and binding read it directly, so changes to it
     * need a notify call before rows show them.
     */
    public RecommendWorkerAdapter(Activity context, List<WorkerModel> workerList) {
        this.mContext = context;
        this.mWorkerList = workerList;
    }

    @Override
    public int getItemCount() {
        return mWorkerList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WorkerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_worker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // icon_header replaces the photo when Glide's load fails.
        RequestOptions options = new RequestOptions().error(R.drawable.icon_header);
        Glide.with(mContext).load(mWorkerList.get(position).getPicture()).apply(options).into(((WorkerHolder) holder).mIvPhoto);
        ((WorkerHolder) holder).mTvName.setText(mWorkerList.get(position).getName());
        // Only the first skill is shown. When the list is null or empty, the service text is
        // empty.
        if (mWorkerList.get(position).getSkillList() != null && mWorkerList.get(position).getSkillList().size() > 0) {
            ((WorkerHolder) holder).mTvService.setText(mWorkerList.get(position).getSkillList().get(0));
        } else {
            ((WorkerHolder) holder).mTvService.setText("");
        }
        // The row click handler is attached only if a listener was set before this bind; rows
        // bound earlier must be rebound to get it.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder when the tap happens.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                }
            });
        }
    }

    /**
     * Holds the photo, service and name views of a row, found once when the row is inflated so
     * rebinding skips the lookups.
     */
    public class WorkerHolder extends RecyclerView.ViewHolder {

        public ImageView mIvPhoto;
        public TextView mTvService;
        public TextView mTvName;

        public WorkerHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.ivPhoto);
            mTvService = itemView.findViewById(R.id.tvService);
            mTvName = itemView.findViewById(R.id.tvName);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
