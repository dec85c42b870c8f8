/*
 * Turns the settings item list into list rows, choosing a layout by item type in getView. Type 5
 * inflates a logout row, and types 6 and 10 inflate a switch row bound to the CHANGENET
 * preference. All other types use a recycled settings_item row held in a ViewHolder. The
 * newTipVisible flag, set through setNewTipVisible, controls the upgrade badge on the type 9 row.
 */
package com.iflytek.uvoice.user.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.ConfigInitializer;
import com.iflytek.uvoice.utils.PreferenceUtil;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter{
	private Context context;
	
	private ArrayList<SettingsItem> items;
	private boolean newTipVisible;
	private LayoutInflater inflater;

	public SettingsAdapter(Context context, ArrayList<SettingsItem> items){
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(UVoiceApplication.getInstance());
	}
	
	public void setNewTipVisible(boolean visible) {
		// The list refreshes only on an actual change, so repeated status callbacks with the same
		// value redraw nothing.
		if(newTipVisible != visible) {
			newTipVisible = visible;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data; SettingsPage reads the clicked item from its own
		// list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private class ViewHolder{
		public TextView nameView;
		public TextView descView;	
		public View arrowView;
		public View upgradeTipView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(5 == items.get(position).type){
			convertView = inflater.inflate(R.layout.loginout_layout, null);
			TextView logoutText = (TextView) convertView.findViewById(R.id.logout);
			logoutText.setText(items.get(position).name);
			return convertView;
		}		
		else if(6 == items.get(position).type ||10 == items.get(position).type){
			convertView = inflater.inflate(R.layout.change_net_layout, null);
			View switchButton = convertView.findViewById(R.id.switch_change_net);
			if(6 == items.get(position).type){//切换网络
				switchButton.setSelected((Boolean) PreferenceUtil.get(context, "CHANGENET", false));
			}else{
				switchButton.setSelected((Boolean) PreferenceUtil.get(context, "CHANGENET", false));
			}
			
			    switchButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap flips the stored flag: a stored false becomes true and the
						// button turns selected. The toast text is picked from the value before
						// the flip.
						Boolean useTestNet = (Boolean) PreferenceUtil.get(context, "CHANGENET", false);
						Boolean showTip = !useTestNet;
						PreferenceUtil.put(context, "CHANGENET", showTip);
						ToastUtil.show(context
								,useTestNet ? "测试网络" : "线网");

						v.setSelected(showTip);
						// This runs after the new value has been stored.
						ConfigInitializer.applyConfig(context);
					}
				});
			return convertView;
			
		}

		ViewHolder holder;
		// Special rows are inflated fresh and carry no tag, so when one comes back as convertView
		// it is replaced with a new settings_item row rather than reused.
		if(convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.settings_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.descView = (TextView) convertView.findViewById(R.id.desc);
			holder.arrowView = convertView.findViewById(R.id.arr);
			holder.upgradeTipView = convertView.findViewById(R.id.upgrade_new_tip);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SettingsItem item = items.get(position);
		holder.nameView.setText(item.name);
		if(StringUtils.isNotEmpty(item.desc)){
			holder.descView.setText(item.desc);
		}
		// Both views are set on every bind because holders are reused across rows; INVISIBLE hides
		// the arrow on the type 9 row but keeps its space.
		if(items.get(position).type == 9) {
			holder.arrowView.setVisibility(View.INVISIBLE);
			if(newTipVisible) {
				holder.upgradeTipView.setVisibility(View.VISIBLE);
			}else {
				holder.upgradeTipView.setVisibility(View.GONE);
			}
		}else {
			holder.upgradeTipView.setVisibility(View.GONE);
			holder.arrowView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
