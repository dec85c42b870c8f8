/*
 * Supplies membership price rows from its own copy of a VipPrice list and reports taps on each
 * row's buy button to an OnBuyClickListener. getView inflates and caches views on first use. On
 * each bind it shows the current and struck-through original prices, the description, an optional
 * recommendation label, and a button label chosen by the renew flag. The listener is read at click
 * time and the flag at bind time, so both can be set after construction.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.uvoice.utils.CollectionUtils;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * Description: Vip价格列表适配器
 */
public class VipPriceAdapter extends BaseAdapter {
    /**
     * Filled once by copying; a null or empty argument leaves it empty. getVipPrices returns this
     * same list, so edits through it change rows after the next refresh.
     */
    private final ArrayList<VipPrice> vipPrices = new ArrayList<>();
    public OnBuyClickListener listener;
    private boolean renew = false;

    public VipPriceAdapter(ArrayList<VipPrice> vipPrices) {
        if (!CollectionUtils.isEmpty(vipPrices)) {
            this.vipPrices.addAll(vipPrices);
        }
    }

    public void setOnBuyClickListener(OnBuyClickListener listener) {
        this.listener = listener;
    }

    public void setRenew(boolean renew) {
        // Does not refresh the list; only rows bound afterwards pick up the new button label.
        this.renew = renew;
    }

    public ArrayList<VipPrice> getVipPrices() {
        return vipPrices;
    }

    @Override
    public int getCount() {
        return vipPrices != null ? vipPrices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView,  ViewGroup parent) {
        final VipPrice price = vipPrices.get(position);

        VipPriceViewHolder holder;
        // Taking the context from the parent makes inflation and string lookup use the list's own
        // context.
        Context context = parent.getContext();

        if (convertView == null) {
            holder = new VipPriceViewHolder();

            // Passing parent with false gives the row layout params from the parent without
            // attaching it.
            convertView = LayoutInflater.from(context).inflate(R.layout.buy_vip_item, parent, false);
            holder.vipItemText = (TextView)convertView.findViewById(R.id.vip_item_tv);
            holder.buyButton = (TextView)convertView.findViewById(R.id.rechargebtn);
            holder.oriPriceText = (TextView)convertView.findViewById(R.id.ori_price);
            holder.nowPriceText = (TextView)convertView.findViewById(R.id.now_price);
            holder.recommendText = (TextView) convertView.findViewById(R.id.recommend);

            convertView.setTag(holder);
        } else {
            holder = (VipPriceViewHolder) convertView.getTag();
        }

        holder.nowPriceText.setText(context.getResources().getString(R.string.yuan, price.getReal_amount()));
        holder.oriPriceText.setText(context.getResources().getString(R.string.yuan, price.getSource_amount()));
        // setFlags replaces all paint flags with these two, so the original price is drawn struck
        // through and anti-aliased, and any other flags are dropped.
        holder.oriPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        holder.vipItemText.setText(price.getVip_desc());
        // renew true gives the renew label; false gives the buy label.
        holder.buyButton.setText(context.getResources().getString(renew ? R.string.renew : R.string.buy_vip2));

        // Hidden when amount_desc is empty, so a recycled row never shows an old label.
        if (StringUtils.isEmpty(price.amount_desc)){
            holder.recommendText.setVisibility(View.GONE);
        } else {
            holder.recommendText.setVisibility(View.VISIBLE);
            holder.recommendText.setText(price.amount_desc);
        }

        // A fresh click listener per bind captures this row's price, so a recycled button reports
        // the item it now shows. A null listener makes the tap do nothing.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onBuyClick(price);

            }
        });

        return convertView;
    }

    public interface OnBuyClickListener {
        void onBuyClick(VipPrice vipPrice);
    }

    private class VipPriceViewHolder {
        public TextView vipItemText;
        public TextView buyButton;
        public TextView oriPriceText;
        public TextView nowPriceText;
        TextView recommendText;
    }
}
