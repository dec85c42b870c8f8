/*
 * Supplies the rows of a list of MinetabItem entries, inflating a layout picked by each item's
 * itemStatus and filling it from the item. getView chooses the layout and tags the view with a
 * MinetabViewHolder. For ordinary and end rows it hands the icon, name, tip and membership fields
 * to bindItemViews. It then sets a card background and divider by itemStatus. Each bind clears the
 * item's needReload flag, and the item list is kept as passed in, so its owner's changes show on
 * the next redraw.
 */
package com.iflytek.uvoice.user.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.uvoice.user.MinetabItem;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

public class MinetabAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference, not copied; a null list makes the adapter report zero rows.
     */
    private ArrayList<MinetabItem> items;

    public MinetabAdapter(Context context, ArrayList<MinetabItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the stored element itself, so changes to it change what later binds show.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move with their rows when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MinetabItem item = items.get(position);
        // A new holder each call matches the fresh inflate below; the holder is tagged on the view
        // but never read back from a recycled view here.
        MinetabViewHolder holder = new MinetabViewHolder();

        // Each item status uses its own layout, so a fresh view is inflated every time
        if (item.itemStatus == MinetabItem.ItemStatus.VIPTIME){
            // Inflating with a null root means the layout's own root layout_* attributes are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.minetab_item_vip_layout,null);
            holder.vipTitleText = (TextView)convertView.findViewById(R.id.tv_vip_title);
            holder.vipDescText = (TextView)convertView.findViewById(R.id.tv_vip_desc);
            holder.infoLayout = convertView.findViewById(R.id.infolayout);

            convertView.setTag(holder);
            item.needReload = false;
            // Only type 0 gets status text; other VIP rows keep whatever the inflated layout
            // holds. Three statuses share one title and NORMALVIP has its own, while all four show
            // vipDesc.
            if (item.type == 0){
                switch (item.vipStatus){
                    case NOTLOGIN:
                        holder.vipTitleText.setText("成为配音会员");
                        holder.vipDescText.setText(item.vipDesc);
                        break;
                    case NORMALVIP:
                        holder.vipTitleText.setText("配音会员");
                        holder.vipDescText.setText(item.vipDesc);
                        break;
                    case EXPIREVIP:
                        holder.vipTitleText.setText("成为配音会员");
                        holder.vipDescText.setText(item.vipDesc);
                        break;
                    case NOTVIP:
                        holder.vipTitleText.setText("成为配音会员");
                        holder.vipDescText.setText(item.vipDesc);
                        break;

                }
            }

        }else if (item.itemStatus == MinetabItem.ItemStatus.RECOMEDITEM){
            // Recommended rows get no holder fields and no tag, and no case of the switch below
            // touches them.
            convertView = inflater.inflate(R.layout.minetab_item_recommed_layout,null);

        }else if (item.itemStatus == MinetabItem.ItemStatus.ENDITEM){
            convertView = inflater.inflate(R.layout.minetab_item_bottom_layout,null);
            // End rows share the ordinary binding but have no case in the switch below, so they
            // keep the background from their own layout.
            bindItemViews(convertView,holder,item);
        }else {
            convertView = inflater.inflate(R.layout.minetab_item_layout,null);
            // expiredText is looked up only for the default layout, and bindItemViews reads it for
            // type 0 rows.
            holder.expiredText = (TextView)convertView.findViewById(R.id.expired_day);
            bindItemViews(convertView,holder,item);
        }

        // Runs after the layout branch because it needs holder.infoLayout and holder.divider
        // filled in. Start and mid cards show the divider, while a single card hides it and gets a
        // fixed height.
        switch (item.itemStatus){
            case VIPTIME:
                ViewCompat.setBackground(holder.infoLayout, ResourcesCompat.getDrawable(context.getResources(), R.mipmap.iv_vip_orange_bg, context.getTheme()));
                break;
            case STARTITEM:
                ViewCompat.setBackground(holder.infoLayout, ResourcesCompat.getDrawable(context.getResources(), R.drawable.card_top, context.getTheme()));
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case MIDITEM:
                ViewCompat.setBackground(holder.infoLayout, ResourcesCompat.getDrawable(context.getResources(), R.drawable.card_mid, context.getTheme()));
                holder.divider.setVisibility(View.VISIBLE);
                break;
            case SINGLEITEM:
                ViewCompat.setBackground(holder.infoLayout, ResourcesCompat.getDrawable(context.getResources(), R.drawable.card_single, context.getTheme()));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.infoLayout.getLayoutParams();
                // 60 dp becomes pixels for the screen density; at a density of 2.0 this is 120 px,
                // and at 3.0 it is 180 px.
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60,context.getResources().getDisplayMetrics());
                holder.infoLayout.setLayoutParams(layoutParams);

                holder.divider.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Looks up the shared row views, stores the holder as the tag, then fills icon, name, tip and,
     * for type 0, the buy and expiry texts.
     */
    private void bindItemViews(View convertView, MinetabViewHolder holder, MinetabItem item) {
        holder.infoLayout = convertView.findViewById(R.id.infolayout);
        holder.iconView = (SimpleDraweeView)convertView.findViewById(android.support.v4.R.id.icon);
        holder.nameText = (TextView)convertView.findViewById(R.id.name);
        holder.buyText = (TextView)convertView.findViewById(R.id.buy);
        holder.redPoint = (ImageView)convertView.findViewById(R.id.redpoint);
        holder.divider = convertView.findViewById(R.id.divider);
        holder.tipLayout = convertView.findViewById(R.id.rl_tip);
        holder.tipText = (TextView) convertView.findViewById(R.id.tv_tip);

        convertView.setTag(holder);
        item.needReload = false;
        // A non-empty iconUrl is loaded as a remote image; otherwise the item's resource id is
        // shown.
        if(StringUtils.isNotEmpty(item.iconUrl)){
            holder.iconView.setImageURI(item.iconUrl);
        }else{
            holder.iconView.setImageResource(item.icon);
        }
        holder.nameText.setText(item.name);
        // Type 1 and types 4, 5 and 8 get their own badge images, and only the latter set the tip
        // text. Any other type with a red point shows the tip layout with its layout defaults.
        if(item.hasRedPoint){
            if(1 == item.type){
                holder.redPoint.setImageResource(R.drawable.menu_title_newmsg_point);
            }else if(5 == item.type || 8 == item.type || 4 == item.type){
                holder.redPoint.setImageResource(R.drawable.reword_tip);
                holder.tipText.setText("new");
            }
            holder.tipLayout.setVisibility(View.VISIBLE);
        }else {
            holder.tipLayout.setVisibility(View.GONE);
        }

        // Types 9 and 10 point tipText at the normal_tip view and hide the tip layout, overriding
        // the red point result above. The tagged holder then refers to normal_tip.
        if(9 == item.type){
            holder.tipText = (TextView)convertView.findViewById(R.id.normal_tip);
            holder.tipText.setText(item.getTip());
            holder.tipText.setTextColor(0xFFBFBFBF);
            holder.tipLayout.setVisibility(View.GONE);
        }
        if(10 == item.type){
            holder.tipText = (TextView)convertView.findViewById(R.id.normal_tip);
            holder.tipText.setText(item.getTip());
            holder.tipText.setTextColor(0xFFBFBFBF);
            holder.tipLayout.setVisibility(View.GONE);
        }

        // For type 0 the membership status picks which of buy and expired text shows. expiredDay
        // fills the vip_expire_date2 format only for an expired membership.
        if(item.type == 0){
            int expiredDay = item.getExpiredDay();
            switch (item.vipStatus){
                case NOTLOGIN:
                    holder.buyText.setVisibility(View.GONE);
                    holder.expiredText.setVisibility(View.GONE);
                    break;
                case NORMALVIP:
                    holder.buyText.setVisibility(View.GONE);
                    holder.expiredText.setVisibility(View.VISIBLE);
                    holder.expiredText.setTextColor(0xFFBFBFBF);
                    holder.expiredText.setText(context.getString(R.string.vip_already_buy));

                    break;
                case EXPIREVIP:
                    holder.buyText.setVisibility(View.GONE);
                    holder.expiredText.setVisibility(View.VISIBLE);
                    holder.expiredText.setTextColor(ResourcesCompat.getColor(context.getResources(),R.color.sred,context.getTheme()));
                    holder.expiredText.setText(context.getString(R.string.vip_expire_date2,expiredDay));
                    break;
                case NOTVIP:
                    holder.buyText.setVisibility(View.VISIBLE);
                    holder.expiredText.setVisibility(View.GONE);
                    break;
            }


        }
    }

    /**
     * Caches the looked-up child views; which fields are filled depends on the layout branch that
     * created the view.
     */
    private class MinetabViewHolder{
        public SimpleDraweeView iconView;
        public TextView nameText;
        public TextView buyText;
        public TextView expiredText;
        public TextView vipTitleText;
        public TextView vipDescText;
        public ImageView redPoint;
        public View infoLayout;
        public View divider;
        public View tipLayout;
        public TextView tipText;

    }
}
