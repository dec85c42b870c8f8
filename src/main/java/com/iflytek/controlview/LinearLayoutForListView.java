/*
 * Mirrors a BaseAdapter as plain children. Setting the adapter, and every onChanged or
 * onInvalidated it sends, throws away all children and asks getView for each item again.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 用 LinearLayout 排出 Adapter 的全部条目（不滚动、不复用），可放进可滚动的容器里；数据变化时重排
 */
public class LinearLayoutForListView extends LinearLayout {

    private BaseAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillLayout();
        }

        @Override
        public void onInvalidated() {
            fillLayout();
        }
    };

    public LinearLayoutForListView(Context context) {
        super(context);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            // Unregisters from the old adapter so its changes no longer rebuild this layout.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillLayout();
    }

    private void fillLayout() {
        removeAllViews();
        // A null adapter leaves the layout empty.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so the adapter makes a fresh view for every item on
            // every rebuild.
            addView(adapter.getView(i, null, this));
        }
    }
}
