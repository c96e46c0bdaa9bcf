/*
 * Binds each order in the list to a need_item row showing picture, service, order number, service
 * time and price, followed by a button bar set by the order's status. Cancel, pay and comment taps
 * reach the host activity: cancel calls finish or cancel dialogs on MyOrderActivity, while comment
 * and pay start BroadcastCommentActivity or PayActivity for a result that MyOrderActivity
 * receives. The start and end of the service window are parsed with one shared formatter both when
 * binding and when cancel is clicked, so whether an order can be finished is decided twice.
 * Binding and click failures are printed rather than thrown.
 */
package com.velvinia.yanglaobang.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.velvinia.yanglaobang.account.BroadcastCommentActivity;
import com.velvinia.yanglaobang.account.MyOrderActivity;
import com.velvinia.yanglaobang.model.NeedModel;
import com.velvinia.yanglaobang.ui.NiceImageView;
import com.velvinia.yanglaobang.worker.PayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NeedAdapter extends RecyclerView.Adapter{
    /**
     * The cancel, comment and pay handlers cast this to MyOrderActivity; in any other host the
     * cast throws inside their try blocks and the tap only prints a stack trace.
     */
    private Context mContext;
    private List<NeedModel> mNeedList;
    /**
     * Parses "date time" strings built from the service date and one half of the service time
     * range, so both parts must match this pattern.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private OnItemClickListener mOnItemClickListener;

    public NeedAdapter(Context context, List<NeedModel> needList) {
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
        return new NeedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.need_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding is printed and swallowed, so the row stays only partly
        // filled, and its button bar is hidden so no button acts on an earlier row's order.
        try {
            // icon_service_logo is shown only when the load fails.
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.icon_service_logo);
            Glide.with(mContext).load(mNeedList.get(position).getPicture()).apply(options).into(((NeedHolder)holder).mIvPicture);
            ((NeedHolder)holder).mTvService.setText(mNeedList.get(position).getService());
            ((NeedHolder)holder).mTvOrderNumber.setText("订单号：" + mNeedList.get(position).getOrderNumber());
            ((NeedHolder)holder).mTvServiceTime.setText("服务时间：" + mNeedList.get(position).getServiceDate() + " " + mNeedList.get(position).getServiceTime());
            // Order type "0" shows a budget, where price type "2" gives the negotiable text
            // instead of a number. Every other order type shows a price per unit: price "50" with
            // unit "u" gives "价格：50元/u".
            if (mNeedList.get(position).getOrderType().equals("0")) {
                if (mNeedList.get(position).getPriceType().equals("2")) {
                    ((NeedHolder)holder).mTvPrice.setText("预算：面议");
                } else {
                    ((NeedHolder)holder).mTvPrice.setText("预算：" + mNeedList.get(position).getPrice() + "元");
                }
            } else {
                ((NeedHolder)holder).mTvPrice.setText("价格：" + mNeedList.get(position).getPrice() + "元/" + mNeedList.get(position).getUnit());
            }
            // Status "1" shows cancel and pay, and "2" shows cancel only. "3" depends on the
            // current time against the service window, and "4" shows comment only. Any other
            // status hides the whole button bar. The bar and the cancel label start as laid out,
            // whatever the row showed before.
            ((NeedHolder)holder).mLlButton.setVisibility(View.VISIBLE);
            ((NeedHolder)holder).mBtnCancel.setText(mContext.getString(R.string.cancel));
            if (mNeedList.get(position).getStatus().equals("1")) {
                ((NeedHolder)holder).mBtnCancel.setVisibility(View.VISIBLE);
                ((NeedHolder)holder).mBtnPay.setVisibility(View.VISIBLE);
                ((NeedHolder)holder).mBtnComment.setVisibility(View.GONE);
            } else if (mNeedList.get(position).getStatus().equals("2")) {
                ((NeedHolder)holder).mBtnCancel.setVisibility(View.VISIBLE);
                ((NeedHolder)holder).mBtnPay.setVisibility(View.GONE);
                ((NeedHolder)holder).mBtnComment.setVisibility(View.GONE);
            } else if (mNeedList.get(position).getStatus().equals("3")) {
                ((NeedHolder)holder).mBtnPay.setVisibility(View.GONE);
                ((NeedHolder)holder).mBtnComment.setVisibility(View.GONE);
                // The service time is a range split on "-": "08:00-10:00" on date D gives start "D
                // 08:00" and end "D 10:00". A range with no "-" makes times[1] throw, and the
                // outer catch then hides the button bar.
                String[] times = mNeedList.get(position).getServiceTime().split("-");
                String startTime = mNeedList.get(position).getServiceDate() + " " + times[0];
                String endTime = mNeedList.get(position).getServiceDate() + " " + times[1];
                // Before the start time only cancel shows; after the end time the same button is
                // relabelled finish_order; inside the window the whole bar is hidden. A string
                // that doesn't match mFormat throws ParseException into the outer catch.
                if (new Date().before(mFormat.parse(startTime))) {
                    ((NeedHolder)holder).mBtnCancel.setVisibility(View.VISIBLE);
                } else if (new Date().after(mFormat.parse(endTime))) {
                    ((NeedHolder)holder).mBtnCancel.setVisibility(View.VISIBLE);
                    ((NeedHolder)holder).mBtnCancel.setText(mContext.getString(R.string.finish_order));
                } else {
                    ((NeedHolder)holder).mLlButton.setVisibility(View.GONE);
                }
            } else if (mNeedList.get(position).getStatus().equals("4")) {
                ((NeedHolder)holder).mBtnPay.setVisibility(View.GONE);
                ((NeedHolder)holder).mBtnCancel.setVisibility(View.GONE);
                ((NeedHolder)holder).mBtnComment.setVisibility(View.VISIBLE);
            } else {
                ((NeedHolder)holder).mLlButton.setVisibility(View.GONE);
            }

            ((NeedHolder)holder).mBtnCancel.setOnClickListener(new View.OnClickListener() {
                // Nothing happens unless the context's runtime class name is exactly
                // MyOrderActivity's, so a subclass or any other host ignores the tap.
                @Override
                public void onClick(View view) {
                    try {
                        String packname = mContext.getClass().getName();
                        if("com.velvinia.yanglaobang.account.MyOrderActivity".equals(packname)){
                            // The range is split and parsed for every status, so an order whose
                            // service time lacks "-" throws before either dialog is shown, and the
                            // tap only prints the stack trace.
                            String[] times = mNeedList.get(position).getServiceTime().split("-");
                            String endTime = mNeedList.get(position).getServiceDate() + " " + times[1];
                            // A taken order ("3") whose end time has passed, checked again at click
                            // time, gets the finish dialog; any other order the cancel dialog.
                            if (mNeedList.get(position).getStatus().equals("3") && new Date().after(mFormat.parse(endTime))) {
                                ((MyOrderActivity) mContext).finishNeedDialog(mNeedList.get(position).getOrderNumber());
                            } else {
                                ((MyOrderActivity) mContext).cancelNeedDialog(mNeedList.get(position).getOrderNumber());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((NeedHolder)holder).mBtnComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The comment screen gets the service name, order number and picture, and
                        // is started with CODE_COMMENT_REQUEST so that MyOrderActivity receives
                        // its result.
                        Intent intent = new Intent(mContext, BroadcastCommentActivity.class);
                        intent.putExtra("service", mNeedList.get(position).getService());
                        intent.putExtra("order_sn", mNeedList.get(position).getOrderNumber());
                        intent.putExtra("picture", mNeedList.get(position).getPicture());
                        ((MyOrderActivity) mContext).startActivityForResult(intent, MyOrderActivity.CODE_COMMENT_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ((NeedHolder)holder).mBtnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Only the order number is passed; CODE_PAY_REQUEST lets MyOrderActivity
                        // tell the payment result apart from the comment result.
                        Intent intent = new Intent(mContext, PayActivity.class);
                        intent.putExtra("order_sn", mNeedList.get(position).getOrderNumber());
                        ((MyOrderActivity) mContext).startActivityForResult(intent, MyOrderActivity.CODE_PAY_REQUEST);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The row listener is attached only if one is set at bind time, so rows bound before
            // setOnItemClickListener get it only after they are bound again.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's position when clicked instead of the captured
                        // bind-time position, so the reported index follows the row if items have
                        // shifted since binding.
                        mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            ((NeedHolder)holder).mLlButton.setVisibility(View.GONE);
        }
    }

    public class NeedHolder extends RecyclerView.ViewHolder {
        public NiceImageView mIvPicture;
        public TextView mTvService;
        public TextView mTvOrderNumber;
        public TextView mTvPrice;
        public TextView mTvServiceTime;
        public LinearLayout mLlButton;
        public Button mBtnCancel;
        public Button mBtnPay;
        public Button mBtnComment;

        public NeedHolder(View itemView) {
            super(itemView);
            mIvPicture = itemView.findViewById(R.id.ivPicture);
            mTvService = itemView.findViewById(R.id.tvService);
            mTvOrderNumber = itemView.findViewById(R.id.tvOrderNumber);
            mTvPrice = itemView.findViewById(R.id.tvPrice);
            mTvServiceTime = itemView.findViewById(R.id.tvServiceTime);
            mLlButton = itemView.findViewById(R.id.llButton);
            mBtnCancel = itemView.findViewById(R.id.btnCancel);
            mBtnPay = itemView.findViewById(R.id.btnPay);
            mBtnComment = itemView.findViewById(R.id.btnComment);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
