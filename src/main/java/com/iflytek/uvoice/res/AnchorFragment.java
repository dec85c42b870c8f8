/*
 * Lists speakers under one tag, fetching them itself with SpeakerListRequest instead of the base
 * class loader, then hands the reply to the base onResult for display. Arguments are read in
 * onParseArguments; type decides both the adapter style and the request filter.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.Tag;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.SpeakerListRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

/**
 * 某个分类（标签）下的主播列表，参数 key_tag（Tag）和 type（1 虚拟主播，2 真人主播）
 */
public class AnchorFragment extends BaseAnchorTabFragment implements ResultCallback {

    private Tag tag;
    /**
     * Stays virtual when no arguments or no type extra are given.
     */
    private int type = Speaker.SPEAKERTYPE_VIRTUAL;
    private SpeakerListRequest request;

    @Override
    protected void onParseArguments(Bundle arguments) {
        if (arguments != null) {
            tag = (Tag) arguments.getSerializable("key_tag");
            type = arguments.getInt("type", Speaker.SPEAKERTYPE_VIRTUAL);
        }
    }

    @Override
    public VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakers) {
        // The last flag is true only for the virtual type, so real anchors get the adapter's other
        // style.
        return new VirtualAnchorAdapter(context, speakers, this, type == Speaker.SPEAKERTYPE_VIRTUAL);
    }

    @Override
    public int getTabType() {
        return type;
    }

    @Override
    public void requestSpeakers() {
        // Does nothing until onAttach in the base class has set context.
        if (context == null) {
            return;
        }
        // Drops any request still in flight, so only one is pending and only its reply is
        // accepted.
        cancelRequest();
        // A missing tag sends a null tag name; the second-to-last argument is 1 for virtual
        // speakers and 0 otherwise.
        request = new SpeakerListRequest(0, 50, this, tag != null ? tag.getTagName() : null, type, 1, 0,
                type == Speaker.SPEAKERTYPE_VIRTUAL ? 1 : 0, 0);
        request.start(context);
    }

    @Override
    public void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void onResult(BaseHttpResult result, int retCode) {
        // Ignores replies from cancelled or replaced requests by checking they belong to the
        // current request.
        if (result == null || result.getHttpRequest() != request) {
            return;
        }
        request = null;
        // The field is cleared first; the base onResult then decides between showing the list and
        // the failure message.
        onResult((SpeakersQryByCategResult) result, retCode);
    }
}
