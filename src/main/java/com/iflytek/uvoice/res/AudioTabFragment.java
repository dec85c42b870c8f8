/*
 * Tags load each time the activity is created; onResult stores them and selects one, and
 * onTagSelected swaps in a fresh TagWorksListPage for that tag. tags and tagIndex are shared with
 * the popup, which reports picks back through onTagSelected and its closing through onDismiss2.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.TagsRequest;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio samples by tag: the sample tags (tag_list_qry2, tag type 1) in a bar on top, the works of
 * the picked tag below (TagWorksListPage). The bar's button opens TagPopup to pick another tag.
 */
public class AudioTabFragment extends BaseFragment implements ResultCallback, TagPopup.TagSelectListener {

    private TextView tagName;
    private FrameLayout listContainer;
    private TagWorksListPage listPage;
    private TagsRequest tagsRequest;
    /**
     * Filled only from a successful, non-empty reply; it stays empty until then, which keeps the
     * popup button inert.
     */
    private final List<com.iflytek.domain.bean.Tag> tags = new ArrayList<>();
    /**
     * -1 means no tag chosen yet; kept across replies so a reload can keep the current pick.
     */
    private int tagIndex = -1;
    private TagPopup tagPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_audio_tab, container, false);
        tagName = view.findViewById(R.id.home_tag_name);
        listContainer = view.findViewById(R.id.home_tag_list);
        view.findViewById(R.id.home_tag_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any tags arrive the button does nothing.
                if (!tags.isEmpty()) {
                    tagPopup = new TagPopup(v.getContext(), tags, tagIndex, AudioTabFragment.this);
                    tagPopup.show(v);
                    // The backdrop is shown with the popup and hidden again in onDismiss2.
                    setBgVisible(true);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tag type 1 asks for the sample tags; the reply comes back through onResult.
        tagsRequest = new TagsRequest(1, this);
        tagsRequest.start(getActivity());
    }

    @Override
    public void onResult(BaseHttpResult result, int status) {
        // Drops replies that are not from the current request, and replies arriving after the
        // fragment has left its activity.
        if (result == null || result.getHttpRequest() != tagsRequest || getActivity() == null) {
            return;
        }
        tagsRequest = null;
        TagsRequestResult tagsResult = (TagsRequestResult) result;
        // On failure or an empty list the toast shows and any tags already loaded stay as they
        // were.
        if (status == 0 && tagsResult.requestSuccess() && tagsResult.size() > 0) {
            tags.clear();
            tags.addAll(tagsResult.tags);
            // Keeps the earlier pick when it still fits, otherwise falls back to the first tag,
            // e.g. index 5 with a new list of 3 becomes 0.
            if (tagIndex < 0 || tagIndex >= tags.size()) {
                tagIndex = 0;
            }
            onTagSelected(tagIndex);
        } else {
            showToastRes(R.string.net_fail_tip);
        }
    }

    @Override
    public void onTagSelected(int index) {
        // The list page needs an AnimationActivity, so under any other host no list is built.
        if (index < 0 || index >= tags.size() || !(getActivity() instanceof AnimationActivity)) {
            return;
        }
        tagIndex = index;
        tagName.setText(tags.get(index).getTagName());
        // The old page gets its destroy call before a new one replaces it in the container.
        if (listPage != null) {
            listPage.onDestroyController();
        }
        listContainer.removeAllViews();
        listPage = new TagWorksListPage((AnimationActivity) getActivity(), tags.get(index), "1");
        listContainer.addView(listPage.getContentView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDismiss2() {
        setBgVisible(false);
    }

    /** Dims the page behind the tag popup when it sits in an AudioSamplePage. */
    private void setBgVisible(boolean visible) {
        // Looks the view up in the activity; hosts without a bgview are left alone.
        View bg = getActivity() == null ? null : getActivity().findViewById(R.id.bgview);
        if (bg != null) {
            bg.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending tag request so no reply is handled after the view is gone.
        if (tagsRequest != null) {
            tagsRequest.cancel();
            tagsRequest = null;
        }
        if (tagPopup != null) {
            // Closes an open popup; the field itself is kept.
            tagPopup.dismiss();
        }
        if (listPage != null) {
            listPage.onDestroyController();
            listPage = null;
        }
    }
}
