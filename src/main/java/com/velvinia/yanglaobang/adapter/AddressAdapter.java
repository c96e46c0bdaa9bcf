/*
 * Shows saved service addresses in a RecyclerView and lets the user open one for editing or pick
 * one. Each row shows the address joined directly to the detail address with no separator, plus
 * the name and phone, and the first row carries a default tag. The edit icon starts
 * AddressEditActivity for a result through the hosting ServiceAddressListActivity, with the
 * entry's fields as extras. A tap on the row itself goes to the registered OnItemClickListener.
 */
package com.velvinia.yanglaobang.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.AddressEditActivity;
import com.velvinia.yanglaobang.account.ServiceAddressListActivity;
import com.velvinia.yanglaobang.model.AddressModel;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter {

    /**
     * Needs the concrete activity so editing can start for a result on it, with its request code.
     */
    private ServiceAddressListActivity mContext;
    private List<AddressModel> mAddressList;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public AddressAdapter(ServiceAddressListActivity context, List<AddressModel> addressList) {
        mContext = context;
        mAddressList = addressList;
    }

    @Override
    public int getItemCount() {
        return mAddressList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item, parent, false);
        return new AddressHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The default tag depends only on position, so the entry at index 0 gets it whatever its
        // data. Setting GONE on the other rows also clears it from a reused row.
        if (position ==0){
            ((AddressHolder) holder).mTvDefault.setVisibility(View.VISIBLE);
        }else {
            ((AddressHolder) holder).mTvDefault.setVisibility(View.GONE);
        }

        ((AddressHolder)holder).mTvAddress.setText(mAddressList.get(position).getAddress() + mAddressList.get(position).getDetailAddress());
        ((AddressHolder)holder).mTvName.setText(mAddressList.get(position).getName());
        ((AddressHolder)holder).mTvPhone.setText(mAddressList.get(position).getPhone());

        ((AddressHolder) holder).mIvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read when the icon is tapped, at the position captured when the row
                // was bound. Each field goes under its own key, and the result comes back to the
                // activity's onActivityResult under CODE_RESULT_REQUEST.
                Intent intent =new Intent(mContext, AddressEditActivity.class);
                intent.putExtra("name", mAddressList.get(position).getName());
                intent.putExtra("phone", mAddressList.get(position).getPhone());
                intent.putExtra("city", mAddressList.get(position).getCity());
                intent.putExtra("address", mAddressList.get(position).getAddress());
                intent.putExtra("detailAddress", mAddressList.get(position).getDetailAddress());
                intent.putExtra("id", mAddressList.get(position).getId());
                intent.putExtra("lat", mAddressList.get(position).getLat());
                intent.putExtra("lng", mAddressList.get(position).getLng());
                mContext.startActivityForResult(intent,ServiceAddressListActivity.CODE_RESULT_REQUEST);
            }
        });

        // Set only when a listener exists at bind time; the listener gets the holder's position at
        // the moment of the tap.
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
     * Finds the row views once, including the edit icon and the default tag, when the row is
     * inflated.
     */
    public class AddressHolder extends RecyclerView.ViewHolder {
        public TextView mTvAddress;
        public TextView mTvName;
        public TextView mTvPhone;
        public ImageView mIvEdit;
        public TextView mTvDefault;

        public AddressHolder(View itemView) {
            super(itemView);

            mTvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            mTvName = (TextView) itemView.findViewById(R.id.tvName);
            mTvPhone = (TextView) itemView.findViewById(R.id.tvPhone);
            mIvEdit = (ImageView) itemView.findViewById(R.id.ivEdit);
            mTvDefault = (TextView) itemView.findViewById(R.id.tvDefault);
        }
    }

    /**
     * Receives the tapped row's view and its position in the list.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
