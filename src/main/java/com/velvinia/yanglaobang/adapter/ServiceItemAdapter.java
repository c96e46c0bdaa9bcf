/*
 * Shows a list of ServiceModel entries as rows with a picture, name, price per unit, sales count,
 * order distance, an optional remark icon and a reserve button. onCreateViewHolder inflates each
 * row into a ServiceHolder that looks up its views once. onBindViewHolder fills those views from
 * the entry at the bound index and wires the clicks. The reserve button opens
 * ReserveServiceActivity with the entry's details when a "token" value is stored, and
 * LoginActivity otherwise. The remark icon calls showRemark, which keeps the open dialog in alert
 * until the dialog's button dismisses it.
 */
package com.velvinia.yanglaobang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.LoginActivity;
import com.velvinia.yanglaobang.model.ServiceModel;
import com.velvinia.yanglaobang.util.CommonMethod;
import com.velvinia.yanglaobang.util.StringUtil;
import com.velvinia.yanglaobang.worker.ReserveServiceActivity;

import java.util.List;

public class ServiceItemAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    private List<ServiceModel> mServiceList;
    /**
     * Holds the open remark dialog and is shared between showRemark and the dialog's button
     * listener. It is set back to null on dismissal, so later taps on that button do nothing.
     */
    private AlertDialog alert;

    public ServiceItemAdapter(Activity context, List<ServiceModel> serviceList) {
        this.mContext = context;
        this.mServiceList = serviceList;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, which is kept by reference; a
        // null list throws NullPointerException here.
        return mServiceList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ServiceHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.service_item_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        // Glide shows the service logo in place of a picture that fails to load.
        RequestOptions options = new RequestOptions().error(R.drawable.icon_service_logo);
        Glide.with(mContext).load(mServiceList.get(i).getPicture()).apply(options).into(((ServiceHolder) viewHolder).mPicture);
        ((ServiceHolder) viewHolder).mName.setText(mServiceList.get(i).getName());
        ((ServiceHolder) viewHolder).mPrice.setText("价格：" + mServiceList.get(i).getPrice() + "元/" + mServiceList.get(i).getUnit());
        ((ServiceHolder) viewHolder).mOrderNumber.setText("销量：" + mServiceList.get(i).getOrderNumber());
        ((ServiceHolder) viewHolder).mOrderDistance.setText("接单距离：" + mServiceList.get(i).getDistanceLimit() + "km");
        // StringUtil.isBlank decides whether the remark icon appears; for a blank remark the icon
        // is hidden and no new listener is set.
        if (StringUtil.isBlank(mServiceList.get(i).getRemark())) {
            ((ServiceHolder) viewHolder).mIvRemark.setVisibility(View.GONE);
        } else {
            // recycled holders may have hidden the remark icon
            ((ServiceHolder) viewHolder).mIvRemark.setVisibility(View.VISIBLE);
            ((ServiceHolder) viewHolder).mIvRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the remark through the index captured at bind time, not through the
                    // holder's current position.
                    showRemark(mServiceList.get(i).getRemark());
                }
            });
        }
        ((ServiceHolder) viewHolder).mReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-null stored "token" sends the user to reservation; without one they go
                // to LoginActivity and none of the entry's details are passed along.
                if (CommonMethod.getData("token", null) != null) {
                    Intent intent = new Intent(mContext, ReserveServiceActivity.class);
                    // The entry's service_id and its own id travel under the keys service_id and
                    // sub_id; price and unit are put with whatever types their getters return.
                    intent.putExtra("service_id", mServiceList.get(i).getService_id());
                    intent.putExtra("sub_id", mServiceList.get(i).getId());
                    intent.putExtra("service", mServiceList.get(i).getName());
                    intent.putExtra("price", mServiceList.get(i).getPrice());
                    intent.putExtra("unit", mServiceList.get(i).getUnit());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public class ServiceHolder extends RecyclerView.ViewHolder {
        public ImageView mPicture;
        public TextView mName;
        public ImageView mIvRemark;
        public TextView mPrice;
        public TextView mOrderNumber;
        public TextView mOrderDistance;
        public Button mReserve;

        public ServiceHolder(View itemView) {
            super(itemView);
            mPicture = itemView.findViewById(R.id.picture);
            mName = itemView.findViewById(R.id.name);
            mIvRemark = itemView.findViewById(R.id.ivRemark);
            mPrice = itemView.findViewById(R.id.price);
            mOrderNumber = itemView.findViewById(R.id.orderNumber);
            mOrderDistance = itemView.findViewById(R.id.orderDistance);
            mReserve = itemView.findViewById(R.id.reserve);
        }
    }

    /**
     * Builds the remark dialog only while the activity is not finishing, since showing a dialog on
     * a finishing activity can fail. Any exception is caught and printed, so a failed dialog does
     * not crash the tap.
     */
    private void showRemark(String remark) {
        try {
            if (!mContext.isFinishing()) {
                alert = new AlertDialog.Builder(mContext, R.style.fullScreenDialog).create();
                // show() comes before setContentView because the AlertDialog installs its own
                // layout when first shown, which would replace a content view set earlier; the
                // views below are then found in that window.
                alert.show();
                alert.setCanceledOnTouchOutside(false);
                CommonMethod.setAlterdialogWindowAlpha(alert.getWindow());
                alert.getWindow().setContentView(R.layout.remark_dialog);
                TextView tvRemark = (TextView) alert.getWindow().findViewById(R.id.tvRemark);
                tvRemark.setText(remark);
                Button btnKnow = (Button) alert.getWindow().findViewById(R.id.btnKnow);
                btnKnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses only once, and not after the activity has begun finishing.
                        if (!mContext.isFinishing() && alert != null) {
                            alert.dismiss();
                            alert = null;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
