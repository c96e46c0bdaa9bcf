/*
 * Binds a list of OrderModel records to order_item rows: a picture loaded through Glide, the
 * service name, the order number, the service date and time, a price line and, for orders whose
 * status is "2", accept and refuse buttons. The buttons call back into the hosting activity,
 * chosen by its class name, with the order number of the row. A tap on the row goes to the
 * optional OnItemClickListener. Row content is read from the shared list when a row is bound and
 * again when a button is tapped, so changes to the list need a notify call before rows show them.
 */
package com.velvinia.yanglaobang.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.CompanyEnterActivity;
import com.velvinia.yanglaobang.account.WorkerEnterActivity;
import com.velvinia.yanglaobang.model.OrderModel;
import com.velvinia.yanglaobang.ui.NiceImageView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 订单列表页适配器
 */

public class OrderAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<OrderModel> mOrderList;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The list is kept by reference, not copied, so the caller's later changes to the list show
     * up after a notify call. For the accept and refuse buttons to work, the context must be a
     * CompanyEnterActivity or a WorkerEnterActivity.
     */
    public OrderAdapter(Context context, List<OrderModel> orderList) {
        this.mContext = context;
        this.mOrderList = orderList;
    }

    /**
     * Optional; it must be set before rows are bound, because onBindViewHolder attaches the row
     * click handler only when this is non-null.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies layout params for the inflated row, while
        // RecyclerView adds the view itself.
        return new OrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding, such as a null order type, price type or status, is printed
        // and the remaining steps are skipped, so a recycled row may keep values from the order it
        // showed before.
        try {
            // If the picture fails to load, icon_service_logo is shown instead.
            RequestOptions options = new RequestOptions().error(R.drawable.icon_service_logo);
            Glide.with(mContext).load(mOrderList.get(position).getPicture()).apply(options).into(((OrderHolder) holder).mIvPicture);
            ((OrderHolder) holder).mTvService.setText(mOrderList.get(position).getService());
            ((OrderHolder) holder).mTvOrderNumber.setText("订单号：" + mOrderList.get(position).getOrderNumber());
            ((OrderHolder) holder).mTvServiceTime.setText("服务时间：" + mOrderList.get(position).getServiceDate() + " " + mOrderList.get(position).getServiceTime());
            // Order type "0" shows a budget line; any other value shows a price per unit, e.g.
            // price "80" and unit "小时" give "价格：80元/小时".
            if (mOrderList.get(position).getOrderType().equals("0")) {//工人单
                // Price type "2" shows a negotiable budget in place of an amount; otherwise "预算："
                // is followed by the price and "元".
                if (mOrderList.get(position).getPriceType().equals("2")) {
                    ((OrderHolder) holder).mTvPrice.setText("预算：面议");
                } else {
                    ((OrderHolder) holder).mTvPrice.setText("预算：" + mOrderList.get(position).getPrice() + "元");
                }
            } else {//公司单
                ((OrderHolder) holder).mTvPrice.setText("价格：" + mOrderList.get(position).getPrice() + "元/" + mOrderList.get(position).getUnit());
            }
            // Status "2" is the only value that shows the button row; hiding the LinearLayout
            // hides both buttons with it. The click listeners below are set whatever the status.
            if (mOrderList.get(position).getStatus().equals("2")) {
                ((OrderHolder) holder).mLlButton.setVisibility(View.VISIBLE);
                ((OrderHolder) holder).mBtnRefuse.setVisibility(View.VISIBLE);
                ((OrderHolder) holder).mBtnAccept.setVisibility(View.VISIBLE);
            } else {
                ((OrderHolder) holder).mLlButton.setVisibility(View.GONE);
            }
            ((OrderHolder) holder).mBtnRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The activity is picked by exact class name, so any context whose class
                        // is not CompanyEnterActivity, including a subclass of it, is cast to
                        // WorkerEnterActivity.
                        String packname = mContext.getClass().getName();
                        if ("com.velvinia.yanglaobang.account.CompanyEnterActivity".equals(packname)) {
                            ((CompanyEnterActivity) mContext).refuseOrderDialog(mOrderList.get(position).getOrderNumber());
                        } else {
                            ((WorkerEnterActivity) mContext).refuseOrderDialog(mOrderList.get(position).getOrderNumber());
                        }
                    } catch (Exception e) {
                        // When the context is neither activity, the failed cast is caught here and
                        // only printed, so the tap does nothing.
                        e.printStackTrace();
                    }
                }
            });
            ((OrderHolder) holder).mBtnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same dispatch by class name as the refuse button, calling
                        // acceptOrderDialog with the order number at the bound position.
                        String packname = mContext.getClass().getName();
                        if ("com.velvinia.yanglaobang.account.CompanyEnterActivity".equals(packname)) {
                            ((CompanyEnterActivity) mContext).acceptOrderDialog(mOrderList.get(position).getOrderNumber());
                        } else {
                            ((WorkerEnterActivity) mContext).acceptOrderDialog(mOrderList.get(position).getOrderNumber());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder when the tap happens, not from the
                        // position captured at bind time.
                        mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the views of one order_item row, looked up once when the row is inflated so binding
     * does not search the layout again.
     */
    public class OrderHolder extends RecyclerView.ViewHolder {
        public NiceImageView mIvPicture;
        public TextView mTvService;
        public TextView mTvOrderNumber;
        public TextView mTvPrice;
        public TextView mTvServiceTime;
        public LinearLayout mLlButton;
        public Button mBtnRefuse;
        public Button mBtnAccept;

        public OrderHolder(View itemView) {
            super(itemView);
            mIvPicture = itemView.findViewById(R.id.ivPicture);
            mTvService = itemView.findViewById(R.id.tvService);
            mTvOrderNumber = itemView.findViewById(R.id.tvOrderNumber);
            mTvPrice = itemView.findViewById(R.id.tvPrice);
            mTvServiceTime = itemView.findViewById(R.id.tvServiceTime);
            mLlButton = (LinearLayout) itemView.findViewById(R.id.llButton);
            mBtnRefuse = itemView.findViewById(R.id.btnRefuse);
            mBtnAccept = itemView.findViewById(R.id.btnAccept);
        }
    }

    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
