/*
 * Shows a popup that lists menu items in a vertical RecyclerView, with a horizontal divider
 * between rows. The static create method inflates the popup layout and passes it to the private
 * constructor, which hands the view to BasePopupWindow at full width and content height. The
 * constructor then wires the RecyclerView. The click listener passes through MoreMenuAdapter to
 * every MoreMenuViewHolder, so a row tap reaches the caller with the tapped MenuItem.
 */
package com.iflytek.controlview.popupwindow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.iflytek.controlview.R;
import com.iflytek.controlview.divider.HorizontalDividerItemDecoration;

import java.util.List;

public class MoreMenuPopupWindow extends BasePopupWindow {
    /**
     * Receives the MenuItem of the tapped row. That item is whatever was last bound to the row,
     * and it may be null.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem menuItem);
    }

    private Context context;
    private List<MenuItem> menuItems;
    private OnMenuItemClickListener listener;

    public static MoreMenuPopupWindow create(Context context, List<MenuItem> items, OnMenuItemClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.more_menu_popup_layout, null);

        return new MoreMenuPopupWindow(context, view, items, listener);
    }

    private MoreMenuPopupWindow(Context context, View view, List<MenuItem> items, OnMenuItemClickListener listener) {
        // The super call must come first. The fields are then set before initRecyclerView runs,
        // because that method reads context, menuItems and listener.
        super(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

        this.context = context;
        this.menuItems = items;
        this.listener = listener;

        initRecyclerView(view);
    }


    private void initRecyclerView(View rootView) {

        // The layout inflated in create must contain a RecyclerView with the id recycler_view, or
        // this cast and the calls below fail.
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(context);
        // The divider colour comes from a colour resource, so it can be changed without touching
        // code.
        builder.colorResId(R.color.more_menu_popup_devider);
        recyclerView.addItemDecoration(builder.build());

        MoreMenuAdapter adapter = new MoreMenuAdapter(context, menuItems, listener);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
