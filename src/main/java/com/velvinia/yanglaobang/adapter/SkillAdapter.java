/*
 * Shows a list of skill strings, one per row, each in the tvSkill text view of an inflated
 * skill_item layout.
 */
package com.velvinia.yanglaobang.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvinia.yanglaobang.R;

import java.util.List;

public class SkillAdapter extends RecyclerView.Adapter {
    private Activity mContext;
    private List<String> mSkillList;

    public SkillAdapter(Activity context, List<String> skillList) {
        this.mContext = context;
        this.mSkillList = skillList;
    }

    @Override
    public int getItemCount() {
        return mSkillList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the activity passed in rather than the parent's context; attachToRoot is
        // false because the RecyclerView adds the row itself.
        return new SkillHolder(LayoutInflater.from(mContext).inflate(R.layout.skill_item, viewGroup, false));
    }

    /**
     * Sets the string at index i directly, so a null entry leaves the text empty.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((SkillHolder) viewHolder).mTvSkill.setText(mSkillList.get(i));
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class SkillHolder extends RecyclerView.ViewHolder {
        public TextView mTvSkill;

        /**
         * Looks up the text view once per row.
         */
        public SkillHolder(View itemView) {
            super(itemView);
            mTvSkill = itemView.findViewById(R.id.tvSkill);
        }
    }
}
