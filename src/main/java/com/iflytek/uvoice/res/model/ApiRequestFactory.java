/*
 * Starts network requests and reads or clears a few preference flags, all through the one Context
 * given at construction. Each new... method builds its request from the callback and arguments,
 * calls start(context) right away and returns the request already started, so results come back
 * only through the callback. The three preference methods use PrefsUtil to reach two named stores.
 */
package com.iflytek.uvoice.res.model;

import android.content.Context;

import com.iflytek.common.util.PrefsUtil;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.FreeWorksQueryRequest;
import com.iflytek.uvoice.http.request.SceneQry2Request;
import com.iflytek.uvoice.http.request.SpeakerPriceListRequest;
import com.iflytek.uvoice.http.request.SpeakerQryRequest;
import com.iflytek.uvoice.http.request.TextSegmentRequest;
import com.iflytek.uvoice.http.request.UserVipInfoRequest;
import com.iflytek.uvoice.http.request.config.AppCfgSynthServerRequest;
import com.iflytek.uvoice.http.request.user.UserDraftsDeleteRequest;
import com.iflytek.uvoice.http.request.user.UserDraftsSaveRequest;

import java.util.ArrayList;

public class ApiRequestFactory {

    /**
     * Every request start and preference lookup uses this context, so it must stay valid for as
     * long as the factory is in use.
     */
    private Context context;

    public ApiRequestFactory(Context context) {
        this.context = context;
    }

    public UserVipInfoRequest newUserInfoRequest(final ResultCallback callback) {
        final UserVipInfoRequest request;
        request = new UserVipInfoRequest(callback);
        request.start(context);
        return request;
    }

    public FreeWorksQueryRequest newUserListRequest(final ResultCallback callback) {
        final FreeWorksQueryRequest request;
        request = new FreeWorksQueryRequest(callback);
        request.start(context);
        return request;
    }

    public SceneQry2Request newCountRequest(ResultCallback callback, int id) {
        final SceneQry2Request request;
        request = new SceneQry2Request(callback, id);
        request.start(context);
        return request;
    }

    public AppCfgSynthServerRequest newConfigRequest(ResultCallback callback, String id) {
        final AppCfgSynthServerRequest request;
        request = new AppCfgSynthServerRequest(callback, id);
        request.start(context);
        return request;
    }

    public SpeakerQryRequest newDetailRequest(ResultCallback callback, String id) {
        final SpeakerQryRequest request;
        request = new SpeakerQryRequest(callback, id);
        request.start(context);
        return request;
    }

    public SpeakerPriceListRequest newPagedRequest(ResultCallback callback, String id) {
        final SpeakerPriceListRequest request;
        // Every call passes the fixed values 20 and 0 after id, so callers cannot change them.
        request = new SpeakerPriceListRequest(callback, id, 20, 0);
        request.start(context);
        return request;
    }

    public TextSegmentRequest newSearchRequest(ResultCallback callback, String text) {
        final TextSegmentRequest request;
        request = new TextSegmentRequest(callback, text);
        request.start(context);
        return request;
    }

    /**
     * The arguments reach UserDraftsSaveRequest unchanged and in the same order.
     */
    public UserDraftsSaveRequest newUserRequest(ResultCallback callback, String id, String name,
                                                String content, int speakerNo, int synthBgmId, int keepMilsec) {
        final UserDraftsSaveRequest request;
        request = new UserDraftsSaveRequest(callback, id, name, content, speakerNo, synthBgmId, keepMilsec);
        request.start(context);
        return request;
    }

    /**
     * The whole id list goes into a single request.
     */
    public UserDraftsDeleteRequest newTagListRequest(ResultCallback callback, ArrayList<String> ids) {
        final UserDraftsDeleteRequest request;
        request = new UserDraftsDeleteRequest(callback, ids);
        request.start(context);
        return request;
    }

    /**
     * Writes false for key_audiocreate_tip in the audio_create_tip store. Nothing in this class
     * reads that key back.
     */
    public void clearAudioCreateTip() {
        PrefsUtil.getPrefs(context, "audio_create_tip").edit()
                .putBoolean("key_audiocreate_tip", false).apply();
    }

    /**
     * Defaults to true when create_help has never been written, so it reads true until
     * clearCreateHelp runs.
     */
    public boolean isCreateHelpEnabled() {
        return PrefsUtil.getPrefs(context, "common_sp_name").getBoolean("create_help", true);
    }

    /**
     * Sets create_help to false in the same store isCreateHelpEnabled reads, which switches the
     * flag off for later calls.
     */
    public void clearCreateHelp() {
        PrefsUtil.getPrefs(context, "common_sp_name").edit().putBoolean("create_help", false).apply();
    }
}
