/*
 * Shows service categories as rows holding an image and a name, and reports row taps through an
 * optional OnItemClickListener. The listener must be set with setOnItemClickListener before rows
 * are bound, because onBindViewHolder attaches a click handler only when a listener is present.
 */
package com.velvinia.yanglaobang.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.ServiceModel;
import com.velvinia.yanglaobang.ui.NiceImageView;

import java.util.List;

public class ServiceTypeAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    private List<ServiceModel> mServiceList;
    /**
     * Read at bind time to decide whether to attach a handler, and read again when a row is
     * tapped.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ServiceTypeAdapter(Activity context, List<ServiceModel> serviceList) {
        this.mContext = context;
        this.mServiceList = serviceList;
    }

    @Override
    public int getItemCount() {
        return mServiceList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ServiceTypeHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.service_type_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        RequestOptions options = new RequestOptions().error(R.drawable.icon_service_logo);
        // The service logo stands in when the category image fails to load.
        Glide.with(mContext).load(mServiceList.get(i).getImage()).apply(options).into(((ServiceTypeHolder) viewHolder).mIvPhoto);
        ((ServiceTypeHolder) viewHolder).mTvService.setText(mServiceList.get(i).getName());
        // Rows bound while no listener is set get no handler and cannot be tapped until they are
        // bound again.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so it reflects where the holder sits then
                    // rather than the bound index i.
                    mOnItemClickListener.onItemClick(viewHolder.itemView, viewHolder.getPosition());
                }
            });
        }
    }

    public class ServiceTypeHolder extends RecyclerView.ViewHolder {
        public NiceImageView mIvPhoto;
        public TextView mTvService;

        /**
         * Looks up the image and name views once per inflated row.
         */
        public ServiceTypeHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.ivPhoto);
            mTvService = itemView.findViewById(R.id.tvService);
        }
    }
}
