/*
 * Reports the result of an offline synthesis. The works id, audio url, audio duration and
 * background music url go to works_synth_ret_offline as JSON string params, and the reply is read
 * as a plain BaseResult. The getters expose three of the stored values.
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
 * 合成结果反馈(离线合成)
 */
public class WorksSynthRetOfflineRequest extends AuthorizedRequest
{
    private String worksId;
    private String audioUrl;
    /**
     * The duration is held and sent as a string, so no number format or unit is imposed here.
     */
    private String audioDuration;
    private String bgmusicUrl;

    public WorksSynthRetOfflineRequest(ResultCallback responseListener, String worksId, String audioUrl, String audioDuration, String bgmusicUrl)
    {
        super(responseListener, "works_synth_ret_offline");
        this.worksId = worksId;
        this.audioUrl = audioUrl;
        this.audioDuration = audioDuration;
        this.bgmusicUrl = bgmusicUrl;
    }
    

    @Override
    public BaseHttpResult createEmptyResult()
    {
        return new BaseResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser()
    {
        return new BaseResultParser();
    }

    @Override
    public String getRequestData()
    {
        // All four values are sent as string params exactly as given, with no null or empty
        // checks.
        ProtocolParams params = new ProtocolParams();
        params.addStringParam("works_id", worksId);
        params.addStringParam("audio_url", audioUrl);
        params.addStringParam("audio_duration", audioDuration);
        params.addStringParam("bgmusic_url", bgmusicUrl);
        return new RequestJsonBuilder().toJsonString(params);
    }


	/**
	 * Returns the id set in the constructor. No method of this class changes the fields after
	 * construction.
	 */
	public String getWorksId() {
		return worksId;
	}


	public String getAudioUrl() {
		return audioUrl;
	}


	public String getAudioDuration() {
		return audioDuration;
	}

}
