/*
 * Each row shows only a string-resource label numbered from the row's 1-based position. The list
 * only decides how many rows there are; nothing inside an order is read.
 */
package com.iflytek.uvoice.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.RechargeOrder;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * Rows of the recharge records, one per order of the list it is given.
 */
public class RechargeRecordAdapter extends RecyclerView.Adapter<RechargeRecordAdapter.RecordHolder> {
    /**
     * Replaced by setData; null means no rows.
     */
    private ArrayList<RechargeOrder> orders;

    public RechargeRecordAdapter(ArrayList<RechargeOrder> orders) {
        this.orders = orders;
    }

    public void setData(ArrayList<RechargeOrder> orders) {
        this.orders = orders;
        // Every row is rebound, since only the count matters and it may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders != null ? orders.size() : 0;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater takes its context from the parent, so this adapter needs no Context of its
        // own.
        return new RecordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        // The label's argument is position + 1: the first row, at position 0, gets 1.
        holder.text.setText(holder.itemView.getContext().getString(R.string.mine_record_row, position + 1));
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RecordHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.mine_record_text);
        }
    }
}
