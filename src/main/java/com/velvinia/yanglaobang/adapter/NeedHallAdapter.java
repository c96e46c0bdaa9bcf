/*
 * Binds each posted need in the list to a need_hall_item row: the poster's head image, name,
 * posting date, service title, description, service time, budget, address, distance and a status
 * label. Row taps are forwarded to an optional listener with the view and its position. Nothing in
 * the bind is wrapped in a try block, so a malformed field throws out of onBindViewHolder.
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
import com.bumptech.glide.request.RequestOptions;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.NeedModel;
import com.velvinia.yanglaobang.ui.NiceImageView;
import com.velvinia.yanglaobang.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NeedHallAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<NeedModel> mNeedList;
    /**
     * Date only; the posting time on this list shows no hour or minute.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    private OnItemClickListener mOnItemClickListener;

    public NeedHallAdapter(Context context, List<NeedModel> needList) {
        this.mContext = context;
        this.mNeedList = needList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mNeedList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NeedHallHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.need_hall_item, parent, false));
    }

    /**
     * The posting time is seconds as text, and appending "000" gives milliseconds: "86400" becomes
     * 86400000 ms, one day past the epoch. Non-numeric text makes Long.parseLong throw, and this
     * method doesn't catch it.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Glide is called only for a non-blank picture, and a load failure falls back to
        // head_default, as does a blank picture.
        if (!StringUtil.isBlank(mNeedList.get(position).getPicture())) {
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.head_default);
            Glide.with(mContext).load(mNeedList.get(position).getPicture()).apply(options).into(((NeedHallHolder)holder).mIvHead);
        } else {
            // Clearing first cancels any load Glide still has pending for this reused view, so an
            // earlier row's picture cannot land over the default head.
            Glide.with(mContext).clear(((NeedHallHolder)holder).mIvHead);
            ((NeedHallHolder)holder).mIvHead.setImageResource(R.drawable.head_default);
        }
        ((NeedHallHolder)holder).mTvName.setText(mNeedList.get(position).getName());
        ((NeedHallHolder)holder).mTvBroadcastTime.setText("发布于" + mFormat.format(new Date(Long.parseLong(mNeedList.get(position).getBroadcastTime() + "000"))));
        ((NeedHallHolder)holder).mTvNeedTitle.setText(mNeedList.get(position).getService());
        ((NeedHallHolder)holder).mTvNeedDescribe.setText("需求描述：" + mNeedList.get(position).getDescribe());
        ((NeedHallHolder)holder).mTvServiceTime.setText("服务时间：" + mNeedList.get(position).getServiceTime());
        // Here price type "0" shows the negotiable budget text, and any other value shows the
        // price followed by 元; getPriceType returning null would throw here.
        if (mNeedList.get(position).getPriceType().equals("0")) {
            ((NeedHallHolder)holder).mTvPrice.setText("需求预算：面议");
        } else {
            ((NeedHallHolder)holder).mTvPrice.setText("需求预算：" + mNeedList.get(position).getPrice() + "元");
        }
        ((NeedHallHolder)holder).mTvAddress.setText(mNeedList.get(position).getAddress());
        ((NeedHallHolder)holder).mTvDistance.setText("距离" + mNeedList.get(position).getDistance() + "km");
        // Status "2" shows waitor_need, and every other status, including unknown ones, shows
        // finish_need.
        if (mNeedList.get(position).getStatus().equals("2")) {
            ((NeedHallHolder)holder).mTvStatus.setText(mContext.getString(R.string.waitor_need));
        } else {
            ((NeedHallHolder)holder).mTvStatus.setText(mContext.getString(R.string.finish_need));
        }
        // The listener is attached only if it exists when the row is bound, so one set later
        // reaches a row only after that row is bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's position at click time, not the captured bind-time one,
                    // so the index stays correct after items shift.
                    mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                }
            });
        }
    }

    public class NeedHallHolder extends RecyclerView.ViewHolder {
        public NiceImageView mIvHead;
        public TextView mTvName;
        public TextView mTvBroadcastTime;
        public TextView mTvNeedTitle;
        public TextView mTvNeedDescribe;
        public TextView mTvPrice;
        public TextView mTvAddress;
        public TextView mTvServiceTime;
        public TextView mTvDistance;
        public TextView mTvStatus;

        public NeedHallHolder(View itemView) {
            super(itemView);
            mIvHead = itemView.findViewById(R.id.ivHead);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvBroadcastTime = itemView.findViewById(R.id.tvBroadcastTime);
            mTvNeedTitle = itemView.findViewById(R.id.tvNeedTitle);
            mTvNeedDescribe = itemView.findViewById(R.id.tvNeedDescribe);
            mTvPrice = itemView.findViewById(R.id.tvPrice);
            mTvAddress = itemView.findViewById(R.id.tvAddress);
            mTvServiceTime = itemView.findViewById(R.id.tvServiceTime);
            mTvDistance = itemView.findViewById(R.id.tvDistance);
            mTvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
