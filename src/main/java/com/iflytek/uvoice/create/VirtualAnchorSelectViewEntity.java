/*
 * Builds the anchor-selection screen as a RecyclerView of virtual speakers. The list is filled
 * from the permanent cache first, then replaced by the server list once the content is ready. The
 * speakers list is shared with the adapter, so both the cache load and onResult change it in place
 * and then notify the adapter. Tapping the play button, the row or the avatar highlights that row
 * and hands the speaker to the host activity for preview. Tapping make returns the speaker and tag
 * as the activity result and closes the screen.
 */
package com.iflytek.uvoice.create;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.RoundedBackgroundHelper;
import com.iflytek.uvoice.http.request.SpeakerListRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * 主播选择页的内容：虚拟主播列表（先用缓存，再向服务器取）。点主播或播放键试听，
 * 点“制作”把主播以 speaker（和 tag）交回创作页。
 */
public class VirtualAnchorSelectViewEntity extends ActivityController
        implements VirtualAnchorAdapter.AnchorActionListener, ResultCallback {

    /**
     * The same object as the base class's activity, but typed so clearSelection and
     * bridgeSpeakerSelect can be called on it.
     */
    private final VirtualAnchorSelectActivity selectActivity;
    private final String speakingText;
    private final Tag tag;
    private final Scene scene;
    /**
     * The adapter holds this exact list, so it is only cleared and refilled, never replaced by
     * another list.
     */
    private final ArrayList<Speaker> speakers = new ArrayList<Speaker>();
    private VirtualAnchorAdapter adapter;
    /**
     * Set only while the speaker request is pending, because onResult sets it back to null;
     * onDestroyController therefore cancels only a request that is still pending.
     */
    private SpeakerListRequest request;

    public VirtualAnchorSelectViewEntity(VirtualAnchorSelectActivity activity, String speakingText, Tag tag, Scene scene) {
        super(activity);
        this.selectActivity = activity;
        this.speakingText = speakingText;
        this.tag = tag;
        this.scene = scene;
    }

    @Override
    protected View createContentView() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // When nothing is cached, or the cached result has no speakers, the list starts empty and
        // waits for the server reply.
        SpeakersQryByCategResult cached = CacheForEverHelper.getVirtualAnchorList();
        if (cached != null && cached.speakers != null) {
            speakers.addAll(cached.speakers);
        }
        adapter = new VirtualAnchorAdapter(speakers, this, new RoundedBackgroundHelper(activity));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    protected void onContentReady() {
        // This runs after createContentView, so adapter already exists when onResult uses it. The
        // tag's name is passed when a tag was given, otherwise null.
        request = new SpeakerListRequest(0, 50, this, tag != null ? tag.tag_name : null, Speaker.SPEAKERTYPE_VIRTUAL, 1, 0, 1, 0);
        request.start(activity);
    }

    @Override
    public void onResult(BaseHttpResult result, int code) {
        request = null;
        // On a network error the cached rows stay as they are; the toast appears only when there
        // is nothing at all to show.
        if (code != 0) {
            if (speakers.isEmpty()) {
                showToastRes(R.string.network_exception_retry_later);
            }
            return;
        }
        SpeakersQryByCategResult res = (SpeakersQryByCategResult) result;
        // Only a successful reply with a non-null speaker list replaces the rows; any other reply
        // leaves the cached ones in place.
        if (res.requestSuccess() && res.speakers != null) {
            speakers.clear();
            speakers.addAll(res.speakers);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayClick(Speaker speaker, int position) {
        preview(speaker, position);
    }

    @Override
    public void onItemClick(Speaker speaker, int position) {
        preview(speaker, position);
    }

    @Override
    public void onAvatarClick(Speaker speaker, int position) {
        preview(speaker, position);
    }

    @Override
    public void onMakeClick(Speaker speaker, int position) {
        selectActivity.clearSelection();
        Intent data = new Intent();
        data.putExtra("speaker", speaker);
        data.putExtra("tag", tag);
        // -1 is Activity.RESULT_OK. The caller gets the chosen speaker under "speaker" and the tag
        // under "tag", which is null when this screen was opened without one.
        activity.setResult(-1, data);
        activity.finish();
    }

    /**
     * All three preview clicks come here. Redrawing the whole list clears the old highlight:
     * tapping row 3 after row 1 unmarks 1 and marks 3. The speaker is then passed to the host
     * activity.
     */
    private void preview(Speaker speaker, int position) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        selectActivity.bridgeSpeakerSelect(speaker);
    }

    @Override
    public CharSequence getTitle() {
        return activity.getString(R.string.create_anchor_select_title);
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDestroyController() {
        super.onDestroyController();
        // A request that has already answered is null here, so only a pending one is cancelled.
        if (request != null) {
            request.cancel();
        }
    }
}
