/*
 * Lists message records as rows with a fixed type label, a minute-precision time and the message
 * text; no field of the record picks the label.
 */
package com.velvinia.yanglaobang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.MessageModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<MessageModel> mMessageList;
    /**
     * Shared by all rows, in the device's default time zone. The bind reads times as epoch seconds
     * by appending "000" before parsing, so "1600000000" becomes 1600000000000 ms, and a
     * non-numeric time throws NumberFormatException.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list by reference, and getItemCount reads its size on each call.
     */
    public MessageAdapter(Context context, List<MessageModel> MessageList) {
        mContext = context;
        mMessageList = MessageList;
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false so that RecyclerView, not the inflater, adds the row to the
        // parent.
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        ((MessageHolder) holder).mTvType.setText("订单消息");
        ((MessageHolder) holder).mTvTime.setText(mFormat.format(new Date(Long.parseLong(mMessageList.get(position).getTime() + "000"))));
        ((MessageHolder) holder).mTvContent.setText(mMessageList.get(position).getContent());
    }

    /**
     * Caches the three text views per inflated row, so each bind only sets text.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        public TextView mTvType;
        public TextView mTvTime;
        public TextView mTvContent;

        public MessageHolder(View itemView) {
            super(itemView);
            mTvType = (TextView) itemView.findViewById(R.id.tvType);
            mTvTime = (TextView) itemView.findViewById(R.id.tvTime);
            mTvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
