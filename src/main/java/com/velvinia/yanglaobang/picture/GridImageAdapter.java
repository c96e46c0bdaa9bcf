/*
 * RecyclerView adapter for an editable picture grid backed by the caller's LocalMedia list.
 * Picture cells load each path with Glide and show a delete icon that removes that entry from the
 * shared list; while the list is shorter than selectMax, one extra cell after the last picture
 * shows the add icon and calls the add listener. Both cell kinds share one layout and holder, so
 * each bind resets icon, visibility and listeners.
 */
package com.velvinia.yanglaobang.picture;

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
 * 已选图片网格：每张图片右上角可删除，未达上限时最后一格为添加按钮
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;
    private Context mContext;
    private List<LocalMedia> mList = new ArrayList<>();
    /**
     * Upper limit on pictures; at this count the add cell disappears. Defaults to 9 until
     * setSelectMax changes it.
     */
    private int selectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener mOnAddPicClickListener) {
        this.mContext = context;
        this.mOnAddPicClickListener = mOnAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * 列表按引用保存，删除图片时调用方的列表同步变化
     */
    public void setList(List<LocalMedia> list) {
        this.mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // With 3 pictures and max 9 this gives 4 cells, the fourth being add; with 9 of 9 it gives
        // 9 cells and no add cell.
        return mList.size() < selectMax ? mList.size() + 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size exists only while the add cell is present, since
        // otherwise the last index is size minus one.
        return position == mList.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Cancels any Glide load left on a recycled picture holder so it cannot later replace
            // the add icon.
            Glide.with(mContext).clear(holder.mIvPicture);
            holder.mIvPicture.setImageResource(R.drawable.icon_add);
            // INVISIBLE keeps the delete icon's space so the add cell matches picture cells in
            // size.
            holder.mIvDelete.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        // Restores the delete icon that a recycled add cell may have hidden.
        holder.mIvDelete.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(mList.get(position).getPath()).into(holder.mIvPicture);
        holder.mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // Ignores taps while the holder has no current adapter position, which
                // RecyclerView reports during pending updates.
                if (index != RecyclerView.NO_POSITION) {
                    mList.remove(index);
                    // A full refresh is used because removing from a full grid brings the add cell
                    // back: 9 of 9 becomes 8 pictures plus add, still 9 cells.
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvPicture;
        ImageView mIvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvPicture = itemView.findViewById(R.id.ivGridPicture);
            mIvDelete = itemView.findViewById(R.id.ivGridDelete);
        }
    }
}
