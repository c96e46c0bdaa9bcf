/*
 * Lists service types in a RecyclerView, where each row can be picked with a price and an optional
 * remark. It keeps the TypeModel entries and the hosting AddServiceTypeActivity in step with what
 * is typed. Binding fills a row from its model and then attaches fresh price and remark
 * TextWatchers, which report edits through the activity's freshPrice. Tapping a row toggles its
 * picked state in the model and tells the OnItemClickListener. The picked flag is the string
 * "true" or "false", and the list is edited in place.
 */
package com.velvinia.yanglaobang.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.home.AddServiceTypeActivity;
import com.velvinia.yanglaobang.model.TypeModel;
import com.velvinia.yanglaobang.util.StringUtil;

import java.util.List;

public class AddItemAdapter extends RecyclerView.Adapter {

    /**
     * The field is typed as the concrete activity because rows call its freshPrice and showToast.
     */
    private AddServiceTypeActivity mContext;
    /**
     * Must be set before rows are bound; a row bound while this is null gets no tap handler.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * This list is shared with the caller, and edits and taps change its entries in place.
     */
    private List<TypeModel> mTypeList;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public AddItemAdapter(AddServiceTypeActivity context, List<TypeModel> typeList) {
        mContext = context;
        mTypeList = typeList;
    }

    @Override
    public int getItemCount() {
        return mTypeList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TypeHolder(LayoutInflater.from(mContext).inflate(R.layout.add_item, parent, false));
    }

    /**
     * The watchers and the tap handler read the list at the position captured for this bind. They
     * read the holder's views when they run.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The watchers of the row's last bind go first, so the setText calls below and later edits
        // reach only this position.
        ((TypeHolder) holder).mEtPrice.removeTextChangedListener(((TypeHolder) holder).mPriceWatcher);
        ((TypeHolder) holder).mEtRemark.removeTextChangedListener(((TypeHolder) holder).mRemarkWatcher);

        ((TypeHolder) holder).mTvUnit.setText("元/" + mTypeList.get(position).getUnit());
        ((TypeHolder) holder).mTvService.setText(mTypeList.get(position).getName());
        // Bound state comes from the model. A picked row fills in its stored price and its remark.
        // An unpicked row starts with both fields empty.
        if (mTypeList.get(position).getIsSeclect().equals("true")) {
            ((TypeHolder) holder).mIvSelcet.setImageResource(R.drawable.act_recharge_item_img_selected);
            ((TypeHolder) holder).mEtPrice.setText(mTypeList.get(position).getPrice());
            // A blank remark is cleared explicitly, so a reused row never keeps another row's
            // remark.
            if (!StringUtil.isBlank(mTypeList.get(position).getRemark())) {
                ((TypeHolder) holder).mEtRemark.setText(mTypeList.get(position).getRemark());
            } else {
                ((TypeHolder) holder).mEtRemark.setText("");
            }
        } else {
            ((TypeHolder) holder).mIvSelcet.setImageResource(R.drawable.act_recharge_item_img_default);
            ((TypeHolder) holder).mEtPrice.setText("");
            ((TypeHolder) holder).mEtRemark.setText("");
        }

        ((TypeHolder) holder).mEtPrice.addTextChangedListener(((TypeHolder) holder).mPriceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Price edits matter only on a picked row. Clearing the price unpicks the row and
                // resets its model to price "0" with an empty remark, and the activity gets ("0",
                // "", position).
                if (mTypeList.get(position).getIsSeclect().equals("true")) {
                    if (StringUtil.isBlank(editable.toString())) {
                        ((TypeHolder) holder).mIvSelcet.setImageResource(R.drawable.act_recharge_item_img_default);
                        mTypeList.get(position).setIsSeclect("false");
                        mTypeList.get(position).setPrice("0");
                        mTypeList.get(position).setRemark("");
                        mContext.freshPrice("0", "", position);
                    } else {
                        // A non-blank price goes to the activity with the current remark, and a
                        // blank remark is sent as empty. The model's stored price is not updated
                        // here; only a tap writes it.
                        if (!StringUtil.isBlank(((TypeHolder) holder).mEtRemark.getText().toString())) {
                            mContext.freshPrice(editable.toString(), ((TypeHolder) holder).mEtRemark.getText().toString(), position);
                        } else {
                            mContext.freshPrice(editable.toString(), "", position);
                        }
                    }

                }
            }
        });

        ((TypeHolder) holder).mEtRemark.addTextChangedListener(((TypeHolder) holder).mRemarkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Remark edits on a picked row are reported together with the text in the price
                // field.
                if (mTypeList.get(position).getIsSeclect().equals("true")) {
                    // A blank remark is sent as empty. The model's remark is left as it is, since
                    // only the tap handler writes it.
                    if (!StringUtil.isBlank(editable.toString())) {
                        mContext.freshPrice(((TypeHolder) holder).mEtPrice.getText().toString(), editable.toString(), position);
                    } else {
                        mContext.freshPrice(((TypeHolder) holder).mEtPrice.getText().toString(), "", position);
                    }

                }
            }
        });

        // The handler is attached only if a listener already exists when the row is bound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both picking and unpicking need text in the price field; with an empty field
                    // the tap only shows a toast and changes nothing.
                    if (StringUtil.isBlank(((TypeHolder) holder).mEtPrice.getText().toString())){
                        mContext.showToast("请填写价格");
                    }else {
                        // A picked row is unpicked, and its model is reset to price "0" with an
                        // empty remark. An unpicked row is picked and takes the field's price and
                        // remark. Either way, the listener gets the holder's current position.
                        if (mTypeList.get(position).getIsSeclect().equals("true")){
                            ((TypeHolder)holder).mIvSelcet.setImageResource(R.drawable.act_recharge_item_img_default);
                            mTypeList.get(position).setIsSeclect("false");
                            mTypeList.get(position).setPrice("0");
                            mTypeList.get(position).setRemark("");
                            mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                        }else {
                            ((TypeHolder)holder).mIvSelcet.setImageResource(R.drawable.act_recharge_item_img_selected);
                            mTypeList.get(position).setIsSeclect("true");
                            // The price is stored as typed text, for example "50", without any
                            // numeric check.
                            mTypeList.get(position).setPrice(((TypeHolder)holder).mEtPrice.getText().toString());
                            if (!StringUtil.isBlank(((TypeHolder)holder).mEtRemark.getText().toString())){
                                mTypeList.get(position).setRemark(((TypeHolder)holder).mEtRemark.getText().toString());
                            }else {
                                mTypeList.get(position).setRemark("");
                            }
                            mOnItemClickListener.onItemClick(holder.itemView, holder.getPosition());
                        }
                    }
                }
            });
        }
    }


    /**
     * Also holds the watchers added at the last bind, so the next bind can remove them before
     * adding new ones.
     */
    public class TypeHolder extends RecyclerView.ViewHolder {
        public ImageView mIvSelcet;
        public TextView mTvService;
        public EditText mEtPrice;
        public TextView mTvUnit;
        public EditText mEtRemark;
        public TextWatcher mPriceWatcher;
        public TextWatcher mRemarkWatcher;

        public TypeHolder(View itemView) {
            super(itemView);

            mIvSelcet = (ImageView) itemView.findViewById(R.id.ivSelcet);
            mTvService = (TextView) itemView.findViewById(R.id.tvService);
            mEtPrice = (EditText) itemView.findViewById(R.id.etPrice);
            mTvUnit = (TextView) itemView.findViewById(R.id.tvUnit);
            mEtRemark = (EditText) itemView.findViewById(R.id.etRemark);
        }
    }

    /**
     * Called after a tap has already changed the row's picked state in the model.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
