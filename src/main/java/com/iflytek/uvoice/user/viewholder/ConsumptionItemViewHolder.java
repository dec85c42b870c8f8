/*
 * The constructor inflates the row through the base holder and looks up its five views once. Each
 * bind fills the texts and sets the cancel and detail buttons' visibility from the order's paid
 * state. It also attaches new click listeners that capture the order just bound, so a recycled
 * holder reports the right order.
 */
package com.iflytek.uvoice.user.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.uvoice.peiyinsoftware.R;

/**
 * One order of the order list: name, time and amount. An unpaid order offers cancel and pay
 * (detail); a paid one offers neither.
 */
public class ConsumptionItemViewHolder extends CommonRecyclerViewHolder<PayOrder> {

    /**
     * Each callback receives the order bound when the row was last bound.
     */
    public interface ItemListener {
        void onCancelClick(PayOrder order);

        void onDetailClick(PayOrder order);
    }

    /**
     * May be null, in which case taps on the buttons are ignored.
     */
    private final ItemListener listener;
    private final TextView nameView;
    private final TextView timeView;
    private final TextView amountView;
    private final View cancelView;
    private final View detailView;

    public ConsumptionItemViewHolder(ViewGroup parent, ItemListener listener) {
        super(parent, R.layout.mine_consumption_item);
        this.listener = listener;
        nameView = (TextView) itemView.findViewById(R.id.mine_order_name);
        timeView = (TextView) itemView.findViewById(R.id.mine_order_time);
        amountView = (TextView) itemView.findViewById(R.id.mine_order_amount);
        cancelView = itemView.findViewById(R.id.mine_order_cancel);
        detailView = itemView.findViewById(R.id.mine_order_detail);
    }

    @Override
    protected void bind(final PayOrder order) {
        nameView.setText(order.order_name);
        timeView.setText(order.create_at);
        // The amount text comes from the order's getter rather than a raw field.
        amountView.setText(order.getPay_amount());
        // One visibility value drives both buttons, so they always appear or vanish together.
        int actions = order.paySuccess() ? View.GONE : View.VISIBLE;
        cancelView.setVisibility(actions);
        detailView.setVisibility(actions);
        // Listeners are set even when the buttons are GONE; gone views take no taps, so only
        // unpaid orders can report clicks.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(order);
                }
            }
        });
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick(order);
                }
            }
        });
    }
}
