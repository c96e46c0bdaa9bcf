/*
 * Shows a list of AccountModel entries in a RecyclerView, one row per entry, each with a type
 * label, a formatted time and a signed amount. onCreateViewHolder inflates a row, and
 * AccountHolder looks up its three text views. onBindViewHolder then reads the entry at the bound
 * position and fills those views. The list is kept by reference, so changes the caller makes to it
 * are shown after the adapter is notified.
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
import com.velvinia.yanglaobang.model.AccountModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<AccountModel> mAccountList;
    /**
     * One formatter serves every bind and prints local time to the second. The stored time is
     * taken as seconds, and binding appends "000" to turn it into milliseconds: "1500000000"
     * becomes 1500000000000 ms. A non-numeric time makes parseLong throw.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public AccountAdapter(Context context, List<AccountModel> accountList) {
        mContext = context;
        mAccountList = accountList;
    }

    @Override
    public int getItemCount() {
        return mAccountList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_list_item, parent, false);
        return new AccountHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type "1" gets one fixed label and type "2" shows the order number. Any other value, "3"
        // included, gets the third label. The type string must not be null, or equals throws here.
        if (mAccountList.get(position).getType().equals("1")){
            ((AccountHolder)holder).mTvType.setText("佣金");
        }else if (mAccountList.get(position).getType().equals("2")){
            ((AccountHolder)holder).mTvType.setText("订单号：" + mAccountList.get(position).getOrder_sn());
        }else {
            ((AccountHolder)holder).mTvType.setText("提现");
        }
        ((AccountHolder)holder).mTvTime.setText(mFormat.format(new Date((Long.parseLong(mAccountList.get(position).getTime()+"000")))));
        // Only type "3" gets a minus sign; every other type, "1" and "2" included, gets a plus in
        // front of the amount string.
        if (mAccountList.get(position).getType().equals("3")){
            ((AccountHolder)holder).mTvNumber.setText("-" + mAccountList.get(position).getNumber());
        }else {
            ((AccountHolder)holder).mTvNumber.setText("+" + mAccountList.get(position).getNumber());
        }
    }


    /**
     * Finds the three row views once per inflated row, so a rebind only sets their text.
     */
    public class AccountHolder extends RecyclerView.ViewHolder {
        public TextView mTvType;
        public TextView mTvTime;
        public TextView mTvNumber;

        public AccountHolder(View itemView) {
            super(itemView);

            mTvType = (TextView) itemView.findViewById(R.id.tvType);
            mTvTime = (TextView) itemView.findViewById(R.id.tvTime);
            mTvNumber = (TextView) itemView.findViewById(R.id.tvNumber);
        }
    }
}
