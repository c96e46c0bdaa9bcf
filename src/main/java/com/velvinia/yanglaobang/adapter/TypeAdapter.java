/*
 * Shows TypeModel entries as rows with an image and a name from the type_item layout, and reports
 * taps through an optional OnItemClickListener. The listener must be set before binding, since
 * onBindViewHolder attaches a click handler only when a listener is present.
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
import com.velvinia.yanglaobang.model.TypeModel;

import java.util.List;

public class TypeAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    private List<TypeModel> mTypeList;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Keeps the list passed in by reference, so its size and entries at bind time drive what is
     * shown.
     */
    public TypeAdapter(Activity context, List<TypeModel> TypeList) {
        this.mContext = context;
        this.mTypeList = TypeList;
    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ServiceTypeHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.type_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int i) {
        RequestOptions options = new RequestOptions().error(R.drawable.icon_service_logo);
        // The service logo replaces an image that fails to load.
        Glide.with(mContext).load(mTypeList.get(i).getImage()).apply(options).into(((ServiceTypeHolder) viewHolder).mIvPhoto);
        ((ServiceTypeHolder) viewHolder).mTvService.setText(mTypeList.get(i).getName());
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition gives the row's place as of the latest layout, which can
                    // lag behind the adapter's data while updates are pending.
                    mOnItemClickListener.onItemClick(viewHolder.itemView, viewHolder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * Inner holder of this adapter, separate from the class of the same name in
     * ServiceTypeAdapter; it looks up the plain ImageView and the name view once per row.
     */
    public class ServiceTypeHolder extends RecyclerView.ViewHolder {
        public ImageView mIvPhoto;
        public TextView mTvService;

        public ServiceTypeHolder(View itemView) {
            super(itemView);
            mIvPhoto = itemView.findViewById(R.id.ivPhoto);
            mTvService = itemView.findViewById(R.id.tvService);
        }
    }
}
