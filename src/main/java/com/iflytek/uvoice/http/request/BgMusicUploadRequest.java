/*
 * Registers a user-uploaded background music file under bgmusic_upload. The constructor stores the
 * file's md5, user, name, duration, audio URL and extra field, and getRequestData copies all of
 * them into one JSON body. The reply is read with the plain BaseResultParser into a plain
 * BaseResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;

/**
 * 登记用户上传的背景音乐
 */
public class BgMusicUploadRequest extends AuthorizedRequest {
    private String md5;
    private String user;
    private String musicName;
    /**
     * This is the only integer value, sent as audio_duration. Its unit is up to the caller and is
     * not checked here.
     */
    private int duration;
    private String audioUrl;
    private String extField;

    public BgMusicUploadRequest(ResultCallback callback, String md5, String user, String musicName,
            int duration, String audioUrl, String extField) {
        super(callback, "bgmusic_upload");
        this.md5 = md5;
        this.user = user;
        this.musicName = musicName;
        this.duration = duration;
        this.audioUrl = audioUrl;
        this.extField = extField;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // Each stored value goes out under its own key. The Java names differ from the keys for
        // musicName, duration and audioUrl, so renaming one of these fields must not change its
        // key.
        params.addStringParam("md5", md5);
        params.addStringParam("user", user);
        params.addStringParam("music_name", musicName);
        params.addIntParam("audio_duration", duration);
        params.addStringParam("audio_url", audioUrl);
        params.addStringParam("ext_field", extField);
        return new RequestJsonBuilder().toJsonString(params);
    }

    @Override
    public BaseHttpResult createEmptyResult() {
        return new BaseResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser() {
        return new BaseResultParser();
    }
}
