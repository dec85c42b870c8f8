/*
 * Anchor tab that lists virtual speakers. It reuses the shared anchor tab logic but hides the
 * header, reads from a virtual-anchor cache and uses its own adapter. Each time the tab becomes
 * visible it logs an event. If the tab is already initialized, it also reloads the list when the
 * current user differs from the user id stored in preferences.
 */
package com.iflytek.uvoice.res;

import android.os.Bundle;
import android.view.View;

import com.iflytek.common.util.PrefsUtil;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.config.UserSession;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;
import com.iflytek.uvoice.res.adapter.VirtualAnchorAdapter;

import java.util.ArrayList;

/**
 * 虚拟主播选项卡
 */
public class VirtualAnchorTabFragment extends BaseAnchorTabFragment {
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // headerView comes from the parent class and is set up by super.onViewCreated, so this
        // call must follow it.
        headerView.setVisibility(View.GONE);
    }
    
    @Override
    public SpeakersQryByCategResult getCachedSpeakers() {
        return CacheForEverHelper.getVirtualAnchorList();
    }
    
    @Override
    public VirtualAnchorAdapter createAdapter(ArrayList<Speaker> speakers) {
        return new VirtualAnchorAdapter(context, speakers, this, true);
    }
    
    @Override
    protected void onPageShown() {
        super.onPageShown();
        SunflowerHelper.logEvent(context, "");
    }
    
    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        
        if (visible) {
            onTabVisible();
            SunflowerHelper.logEvent(context, "");
            
            if (isInitialized()) {
                resetIfUserChanged();
            }
        } else {
            onTabHidden();
            SunflowerHelper.endTimer(context, "", "");
        }
    }
    
    public void resetIfUserChanged() {
        if (context == null) {
            return;
        }
        
        String prevUserId = PrefsUtil.getPreferences(context, "virtualspeakers_userid").getString("vst_userid", null);
        String currentUserId = UserSession.getInstance().getUserId();
        // Reloads when a user is now logged in but no id was stored, or when the stored id differs
        // from the current one, which includes a logout (current id null). When both are null,
        // nothing happens.
        if ((prevUserId == null && currentUserId != null)
                || (prevUserId != null && !prevUserId.equals(currentUserId))) {
            cancelRequest();
            // The result is cleared and an empty list shown before the new request, so the
            // previous user's speakers leave the screen at once.
            speakersResult = null;
            updateSpeakers(null);
            requestSpeakers();
        }
    }
    
    @Override
    public int getTabType() {
        return 1;
    }
}
