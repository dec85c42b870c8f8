/*
 * Each row shows the nickname of one list entry. It reuses the recharge record row layout and its
 * single text view.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.RechargeRecommend;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * Rows of the recommend rewards, one per rewarded friend of the list it is given.
 */
public class RecommendRewardAdapter extends RecyclerView.Adapter<RecommendRewardAdapter.RewardHolder> {
    /**
     * Replaced by setData; null means no rows.
     */
    private ArrayList<RechargeRecommend> recommends;

    public RecommendRewardAdapter(ArrayList<RechargeRecommend> recommends) {
        this.recommends = recommends;
    }

    public void setData(ArrayList<RechargeRecommend> recommends) {
        this.recommends = recommends;
        // Every row is rebound after the list changes.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return recommends != null ? recommends.size() : 0;
    }

    @Override
    public RewardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is the same layout, and the same text view id, as the recharge record rows.
        return new RewardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RewardHolder holder, int position) {
        // Reads the entry at the bind position, so the list must not be changed without a notify
        // while rows are shown.
        holder.text.setText(recommends.get(position).nickname);
    }

    static class RewardHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RewardHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.mine_record_text);
        }
    }
}
