/*
 * Presents a list of tags in a grid inside a drop-down popup and reports back through
 * TagSelectListener: a tap on a cell closes the popup and passes the cell position, and every
 * dismissal, including touches outside, fires onDismiss2. The constructor builds the whole popup;
 * show places it under an anchor, and dismiss clears the window reference, so an instance cannot
 * be shown again after it closes.
 */
package com.iflytek.uvoice.res;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.res.adapter.TagGridAdapter;
import com.uvoice.peiyinsoftware.R;

import java.util.List;

public class TagPopup implements AdapterView.OnItemClickListener{

	private PopupWindow popupWindow;
	private Context context;
	private GridView gridView;
	private TagGridAdapter adapter;
    public interface TagSelectListener {
    	void onTagSelected(int tagIndex);
    	void onDismiss2();
    }
    private TagSelectListener listener;

	public TagPopup(Context context, List<Tag> list, int index, TagSelectListener listener) {
		this.context = context;
		this.listener = listener;
        View pop = LayoutInflater.from(context).inflate(R.layout.progselect_popupwindow,null);
        gridView = (GridView) pop.findViewById(R.id.gridview);
        popupWindow = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.transparent_background));
        popupWindow.setOutsideTouchable(true);
        // Being focusable and outside-touchable with a background drawable lets a tap outside the
        // popup or the back key close it, which also reaches onDismiss2.
        popupWindow.setFocusable(true);
        adapter = new TagGridAdapter(context, list, index);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(TagPopup.this.listener!=null) {
					TagPopup.this.listener.onDismiss2();
				}
			}
		});
        
        popupWindow.setAnimationStyle(R.style.prog_sel_wind_anim);
	}
	
	public void show(View anchor) {
		if (popupWindow != null) {
			if (Build.VERSION.SDK_INT >= 24) {
				Rect visibleFrame = new Rect();
				anchor.getGlobalVisibleRect(visibleFrame);
				// On API 24 and up the height is set to the screen space below the anchor's
				// visible bottom edge; with a 1920 px screen and an anchor ending at 400 px, the
				// popup is 1520 px tall.
				int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
				popupWindow.setHeight(height);
			}

			popupWindow.showAsDropDown(anchor);
		}
	}
	
	public void dismiss() {
		if(popupWindow!=null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.dismiss();
		if(listener!=null) {
			listener.onTagSelected(position);
		}
	}
}
