/*
 * Grid adapter that inflates one icon-and-label cell per ShareItem and reuses cells through a
 * holder kept in the view's tag. getItem and getItemId return fixed placeholders, so click
 * handling must read the caller's own list by position.
 */
package com.iflytek.uvoice.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.uvoice.UVoiceApplication;
import com.uvoice.peiyinsoftware.R;

import java.util.List;

public class ShareItemAdapter extends BaseAdapter{
	/**
	 * Inflates with the application instance, not the dialog's context.
	 */
	private LayoutInflater inflater = LayoutInflater.from(UVoiceApplication.getInstance());
	private List<ShareItem> items;
	
	public ShareItemAdapter(List<ShareItem> items){
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new cell is inflated without a parent and given a holder. A recycled cell brings its
		// holder back from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.share_item_layout, null);
			holder = new ViewHolder();
			
			holder.icon = (ImageView)convertView.findViewById(android.support.v4.R.id.icon);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ShareItem item = items.get(position);
		// A zero or negative resource id skips setting the image.
		if(item.iconRes > 0){
			holder.icon.setImageResource(item.iconRes);
		}
		
		holder.name.setText(item.name);
		
		return convertView;
	}

	private class ViewHolder{
		public ImageView icon;
		public TextView name;
	}
}
