/*
 * Sets up the creation page's view. It inflates videocreate_layout, gives the XRecyclerView a
 * vertical LinearLayoutManager with load-more turned off, and registers itself as the create
 * button's click listener. The failure ViewStub is only looked up, not inflated, and this class
 * sets no adapter. onClick reads the button field and does nothing else.
 */
package com.iflytek.uvoice.create.video;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseFragment;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.uvoice.peiyinsoftware.R;

/**
 * 作品制作页面
 */
public class VideoCreateFragment extends BaseFragment implements View.OnClickListener {
    private View contentLayout;
    private TextView createButton;
    private XRecyclerView listView;
    private ViewStub queryFailedStub;
    private LinearLayoutManager layoutManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.videocreate_layout, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        contentLayout = view.findViewById(R.id.contentlayout);
        
        createButton = (TextView) view.findViewById(R.id.create_btn);
        listView = (XRecyclerView) view.findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // The list's own size may change with its content, so it is not marked as fixed size.
        listView.setHasFixedSize(false);
        listView.setLayoutManager(layoutManager);
        
        listView.setLoadingMoreEnabled(false);
        listView.c();
        
        
        createButton.setOnClickListener(this);
        queryFailedStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
    }
    
    @Override
    public void onClick(View v) {
        TextView button = this.createButton;
    }
}
