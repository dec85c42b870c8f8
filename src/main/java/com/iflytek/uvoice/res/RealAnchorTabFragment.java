/*
 * Fills the BaseAnchorTabFragment hooks for one speaker category. It shows a tip line, supplies
 * the cached real-anchor list, builds a VirtualAnchorAdapter with false as its last argument and
 * returns category id 2. It logs an analytics event on first show.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.View;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;
import com.uvoice.peiyinsoftware.R;

import java.util.ArrayList;

/**
 * 真人主播频道
 */
public class RealAnchorTabFragment extends BaseAnchorTabFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tipsView.setText(R.string.realanchor_tips);
        tipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public SpeakersQryByCategResult loadCachedSpeakers() {
        return CacheForEverHelper.getRealAnchorList();
    }

    @Override
    public VirtualAnchorAdapter createAdapter(final ArrayList<Speaker> list) {
        return new VirtualAnchorAdapter(context, list, this, false);
    }

    @Override
    public int getCategoryId() {
        return 2;
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
        SunflowerHelper.logEvent(context, "");
    }

    /**
     * Each time the page becomes visible it calls onPageShow and logs an event; each time it is
     * hidden it calls onPageHide and ends a timer, so the two calls pair up.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if(visible) {
            onPageShow();
            SunflowerHelper.logEvent(context, "");
        } else {
            onPageHide();
            SunflowerHelper.endTimer(context, "", "");
        }
    }
}
