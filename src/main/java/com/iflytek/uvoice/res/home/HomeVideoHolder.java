/*
 * Shows the home page video section: a header with a fixed title and a more button, plus a grid of
 * video templates. The constructor wires both listeners and registers one binding that maps
 * VideoTemplate items to HomeVideoItemHolderFactory. bind then feeds the model's templates through
 * that binding into a new grid adapter.
 */
package com.iflytek.uvoice.res.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.MultiTypeAdapter;
import com.iflytek.uvoice.common.TypeBinding;
import com.iflytek.uvoice.utils.CollectionUtils;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

class HomeVideoHolder extends CommonRecyclerViewHolder<HomeFragmentVideoModel> {

    /**
     * This list is built once in the constructor and reused by every adapter that bind creates.
     */
    private final ArrayList<TypeBinding<VideoTemplate>> adapters = new ArrayList<>();
    private final GridView gridView;

    HomeVideoHolder(ViewGroup parent, View.OnClickListener onItemClickListener, View.OnClickListener moreClickListener) {
        super(parent, R.layout.fragment_home_video);
        // 更多按钮
        itemView.findViewById(R.id.more).setOnClickListener(moreClickListener);
        View videoLayout = itemView.findViewById(R.id.video_layout);
        // 标题
        TextView title = (TextView) videoLayout.findViewById(R.id.item_title).findViewById(
                android.support.v4.R.id.title);
        title.setText("视频合成配音");
        // 内容列表
        gridView = (GridView) videoLayout.findViewById(R.id.gridview);

        adapters.add(new TypeBinding<>(VideoTemplate.class, new HomeVideoItemHolderFactory(onItemClickListener)));
    }

    @Override
    public void bind(HomeFragmentVideoModel model) {
        if (!CollectionUtils.isEmpty(model.videoTemplates)) {
            gridView.setVisibility(View.VISIBLE);
            MultiTypeAdapter adapter = new MultiTypeAdapter<>(model.videoTemplates, adapters);
            gridView.setAdapter(adapter);
        } else {
            // An empty list hides the grid but leaves any earlier adapter attached to it.
            gridView.setVisibility(View.GONE);
        }
    }
}
