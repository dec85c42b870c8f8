/*
 * Saves the text a user listened to, under save_user_listen, together with the speaker, background
 * music, scene and voice choices. The constructor stores the five values, getRequestData writes
 * them as JSON, and the reply is read by the plain BaseResultParser into a BaseResult.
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
 * 保存用户试听的文本
 */
public class SaveUserListenRequest extends AuthorizedRequest {
    private String worksText;
    private String speakerNo;
    private String bgMusicNo;
    /**
     * The only integer field, sent as scene_no; the other four values are strings.
     */
    private int sceneNo;
    private String voiceName;

    public SaveUserListenRequest(ResultCallback callback, String worksText, String speakerNo, String bgMusicNo, int sceneNo, String voiceName) {
        super(callback, "save_user_listen");
        this.worksText = worksText;
        this.speakerNo = speakerNo;
        this.bgMusicNo = bgMusicNo;
        this.sceneNo = sceneNo;
        this.voiceName = voiceName;
    }

    @Override
    public String getRequestData() {
        ProtocolParams params = new ProtocolParams();
        // Keys use snake_case while fields use camelCase, so for example bgMusicNo becomes
        // bg_music_no. Renaming a field must not change its key.
        params.addStringParam("works_text", worksText);
        params.addStringParam("speaker_no", speakerNo);
        params.addStringParam("bg_music_no", bgMusicNo);
        params.addIntParam("scene_no", sceneNo);
        params.addStringParam("voice_name", voiceName);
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
