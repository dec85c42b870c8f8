/*
 * A panel that shows a work's name and passes clicks on its share and delete buttons to one
 * listener, with the button's id and the bound work. Clicks do nothing until bindWorks and
 * setOnItemClickListener have both supplied values.
 */
package com.iflytek.uvoice.create.diyh5.works;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.domain.bean.H5Works;
import com.uvoice.peiyinsoftware.R;

/**
 * H5作品管理面板：作品名，分享、删除
 */
public class H5WorksManageView extends LinearLayout implements View.OnClickListener {
    private H5Works works;
    private OnItemClickListener listener;

    public H5WorksManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners are attached after inflation; the layout must contain both ids, or
        // findViewById returns null.
        findViewById(R.id.diyh5_manage_share).setOnClickListener(this);
        findViewById(R.id.diyh5_manage_delete).setOnClickListener(this);
    }

    /**
     * With null works the title is set to an empty string.
     */
    public void bindWorks(H5Works works) {
        this.works = works;
        ((TextView) findViewById(R.id.diyh5_manage_title)).setText(works != null ? works.works_name : "");
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click before a work and a listener are both set is dropped.
        if (listener != null && works != null) {
            listener.onItemClick(v.getId(), works);
        }
    }

    public interface OnItemClickListener {
        /** @param itemId R.id.diyh5_manage_share 或 R.id.diyh5_manage_delete */
        void onItemClick(int itemId, H5Works works);
    }
}
