/*
 * Supplies recharge option rows from a list of RechargeTemplate and highlights at most one
 * selected row. When no recycled view is given, getView inflates either a channel-specific layout
 * or the default one and caches its views in a RechargeViewHolder tag. Every call then rebinds the
 * amounts, optional discount and label text, and the selection styling. setSelectedPosition moves
 * the highlight and refreshes the list only when the position really changes.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.ChannelResources;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

public class RechargeTemplateAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<RechargeTemplate> templates;

    /**
     * -1 matches no position, so no row is highlighted until a selection is set.
     */
    private int selectedPosition = -1;

    public RechargeTemplateAdapter(Context context, ArrayList<RechargeTemplate> templates) {

        // The inflater comes from the application instance, while the passed Context is used for
        // strings and colors.
        inflater = LayoutInflater.from(UVoiceApplication.getInstance());
        this.templates = templates;
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        // Repeating the current position causes no refresh; calling with 2 twice redraws only
        // once.
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return templates != null ? templates.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeViewHolder holder;
        if (convertView == null) {
            holder = new RechargeViewHolder();
            // The layout is fixed when the view is first inflated, and binding checks the channel
            // again below. The two checks must give the same answer for the holder's views to
            // match the text set on them.
            if (ChannelResources.isHuaweiChannel()) {
                convertView = inflater.inflate(R.layout.huawei_recharge_item_layout, null);
            } else {
                convertView = inflater.inflate(R.layout.recharge_item_layout, null);
            }

            holder.itemLayout = convertView.findViewById(R.id.itemlayout);
            holder.coinsText = (TextView) convertView.findViewById(R.id.shengbi);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money);
            holder.labelText = (TextView) convertView.findViewById(R.id.label);

            convertView.setTag(holder);

        } else {
            holder = (RechargeViewHolder) convertView.getTag();
        }

        RechargeTemplate template = templates.get(position);
        if (template != null) {

            if (ChannelResources.isHuaweiChannel()) {
                holder.moneyText.setText(String.format("%s元", template.getReal_amount()));
                holder.coinsText.setText(String.format("%s声币", template.getCoins()));
            } else {
                holder.coinsText.setText(
                        String.format(context.getString(R.string.recharge_template_title), template.getReal_amount(), template.getReal_amount()));
                String subtract = template.getSubtract();
                // Visibility is set in both branches so a recycled row never keeps a previous
                // template's discount.
                if (StringUtils.isNotEmpty(subtract)) {
                    holder.moneyText.setVisibility(View.VISIBLE);
                    holder.moneyText.setText(String.format(context.getString(R.string.recharge_template_subtract), subtract));
                } else {
                    holder.moneyText.setVisibility(View.GONE);
                }
            }


            // The label is hidden when desc_info is empty, again resetting any recycled state.
            if(StringUtils.isNotEmpty(template.desc_info)){
                holder.labelText.setText(template.desc_info);
                holder.labelText.setVisibility(View.VISIBLE);
            }else {
                holder.labelText.setVisibility(View.GONE);
            }
        }

        int textColor;
        // Runs on every bind, so a recycled row loses a stale highlight. Only the coins text color
        // and the row background mark the selection.
        if (position == selectedPosition) {
            textColor = context.getResources().getColor(R.color.client_color);
            holder.itemLayout.setBackgroundResource(R.drawable.mine_recharge_item_bg_sel);
        } else {
            textColor = context.getResources().getColor(R.color.client_title_color);
            holder.itemLayout.setBackgroundResource(R.drawable.recharge_item_bg_nor);
        }
        holder.coinsText.setTextColor(textColor);

        return convertView;
    }

    private class RechargeViewHolder {
        public View itemLayout;
        public TextView coinsText;
        public TextView moneyText;
        public TextView labelText;
    }
}
