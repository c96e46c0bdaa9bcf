/*
 * Shows company records as rows of a Glide-loaded photo and a name, and reports taps on a row,
 * with its current position, to a listener set through setOnItemClickListener.
 */
package com.velvinia.yanglaobang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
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

public class CompanySettleInAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<CompanyModel> mCompanyList;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list by reference; callers notify the adapter after changing it.
     */
    public CompanySettleInAdapter(Context context, List<CompanyModel> CompanyList) {
        mContext = context;
        mCompanyList = CompanyList;
    }

    @Override
    public int getItemCount() {
        return mCompanyList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, so RecyclerView attaches the row and the parent only
        // gives layout parameters.
        return new CompanyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.company_settlein_item,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        Glide.with(mContext).load(mCompanyList.get(position).getPicture()).into(((CompanyHolder) holder).mIvPhoto);
        ((CompanyHolder) holder).mTvName.setText(mCompanyList.get(position).getName());

        // Only rows bound after a listener is set get a click handler, so the listener should be
        // in place before the list is shown.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // holder.getPosition is read at tap time rather than using the bind-time
                    // index.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                }
            });
        }
    }

    /**
     * Holds the photo and name views, found once per inflated row.
     */
    public class CompanyHolder extends RecyclerView.ViewHolder {
        public NiceImageView mIvPhoto;
        public TextView mTvName;

        public CompanyHolder(View itemView) {
            super(itemView);
            mIvPhoto = (NiceImageView) itemView.findViewById(R.id.ivPhoto);
            mTvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
