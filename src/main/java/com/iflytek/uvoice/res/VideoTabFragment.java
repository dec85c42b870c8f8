/*
 * Loads up to 50 video templates with one request and keeps them in templates, which both the
 * grid's adapter and the click listener read. Only one request counts at a time: load cancels the
 * previous one, and onResult drops any result whose request is not the current one. When the list
 * ends up empty, emptyText shows a message, and tapping it reloads. The pending request is
 * cancelled when the view is destroyed.
 */
package com.iflytek.uvoice.res;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.VideoTemplatesQueryRequest;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The video templates (video_template_list_qry2) in a grid; a template opens its detail page.
 */
public class VideoTabFragment extends BaseFragment implements ResultCallback {

    private GridView gridView;
    private TextView emptyText;
    private VideoTemplatesQueryRequest request;
    /**
     * Grid positions index this list directly, so it changes only in onResult before
     * notifyDataSetChanged.
     */
    private final List<VideoTemplate> templates = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_video_tab, container, false);
        gridView = view.findViewById(R.id.gridview);
        emptyText = view.findViewById(R.id.empty_image);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                intent.setClassName(v.getContext(), "com.iflytek.uvoice.create.video.VideoDetailActivity");
                // The position comes from the grid, so it is always within the list the adapter
                // last reported.
                intent.putExtra("video_template", templates.get(position));
                startActivity(intent);
            }
        });
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, since request.start needs it.
        load();
    }

    private void load() {
        if (request != null) {
            // Cancelling the old request and replacing the field means that even a late reply from
            // it fails the identity check in onResult.
            request.cancel();
        }
        // The hint stays hidden while loading and comes back only from onResult.
        emptyText.setVisibility(View.GONE);
        request = new VideoTemplatesQueryRequest(null, "", 0, 50, this);
        request.start(getActivity());
    }

    @Override
    public void onResult(BaseHttpResult result, int status) {
        // Stale replies, and replies arriving after the fragment lost its activity, are dropped.
        if (result == null || result.getHttpRequest() != request || getActivity() == null) {
            return;
        }
        // Cleared first, so onDestroyView does not cancel a request that has already finished.
        request = null;
        VideoTemplatesRequestResult videoResult = (VideoTemplatesRequestResult) result;
        if (status == 0 && videoResult.requestSuccess()) {
            // The list is replaced rather than appended; a null list from the server leaves the
            // grid empty.
            templates.clear();
            if (videoResult.videoTemplates != null) {
                templates.addAll(videoResult.videoTemplates);
            }
            adapter.notifyDataSetChanged();
            if (templates.isEmpty()) {
                emptyText.setText(R.string.no_resource_try_click_again);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else if (templates.isEmpty()) {
            emptyText.setText(status == 0 ? R.string.no_resource_try_click_again : R.string.net_fail_tip);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public Object getItem(int position) {
            return templates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; picture, name and price are all set again so no old
            // template shows through.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.home_video_tab_item, parent, false);
            VideoTemplate template = templates.get(position);
            FrescoCacheUtil.loadImage((SimpleDraweeView) view.findViewById(R.id.picture), template.thumb_url);
            ((TextView) view.findViewById(R.id.video_name)).setText(template.name);
            ((TextView) view.findViewById(R.id.price)).setText(template.price_desc);
            return view;
        }
    };
}
