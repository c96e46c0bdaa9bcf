/*
 * Read-only RecyclerView adapter that shows each LocalMedia path as an image loaded through Glide
 * and reports taps to an optional listener. The caller supplies the list with setList and the
 * callback with setOnItemClickListener. The adapter keeps no state of its own beyond those two
 * references and the context used for Glide.
 */
package com.velvinia.yanglaobang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.velvinia.yanglaobang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格（只看不改），点击一张图片交给监听者预览
 */
public class PreviewImageAdapter extends RecyclerView.Adapter<PreviewImageAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty so getItemCount returns 0 before setList is called.
     */
    private List<LocalMedia> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public PreviewImageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list object rather than a copy, and triggers no refresh itself.
     */
    public void setList(List<LocalMedia> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Glide.with(mContext).load(mList.get(position).getPath()).into(holder.mIvPicture);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Reads the holder's position at click time rather than the bind-time
                    // position, so it reflects later insertions or removals.
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvPicture;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvPicture = itemView.findViewById(R.id.ivPreviewPicture);
        }
    }
}
