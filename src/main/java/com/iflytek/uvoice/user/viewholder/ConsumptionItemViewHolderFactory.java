/*
 * Each new row is given the listener passed in at construction.
 */
package com.iflytek.uvoice.user.viewholder;

import android.view.ViewGroup;

import com.iflytek.domain.bean.PayOrder;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.HolderFactory2;

/**
 * Makes the order list's rows, all reporting to one listener.
 */
public class ConsumptionItemViewHolderFactory implements HolderFactory2<PayOrder> {
    /**
     * May be null; the rows then ignore button taps.
     */
    private final ConsumptionItemViewHolder.ItemListener listener;

    public ConsumptionItemViewHolderFactory(ConsumptionItemViewHolder.ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public CommonRecyclerViewHolder<PayOrder> createViewHolder(ViewGroup parent) {
        return new ConsumptionItemViewHolder(parent, listener);
    }
}
