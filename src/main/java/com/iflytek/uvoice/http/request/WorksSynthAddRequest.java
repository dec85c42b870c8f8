/*
 * Adds a synthesis record. The constructor stores every option, and getRequestData writes them as
 * JSON with the SynthInfo list passed under "synth_infos". scene_no is skipped when it is -1, and
 * draft_id when it is null or "-1". WorksSynthAddParser reads the reply into a
 * Works_synth_addResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.WorksSynthAddParser;
import com.iflytek.uvoice.http.result.Works_synth_addResult;

import java.util.ArrayList;

/**
 * 添加合成记录
 */
public class WorksSynthAddRequest extends AuthorizedRequest
{
    private ArrayList<SynthInfo> synthInfos;
    /**
     * The session id is kept in this field and sent in the body as session_id. It is not passed to
     * the superclass constructor.
     */
    private String           sessionId;
    private String           sampleWorksId;
    private int              worksType;   //	作品类型
    private String			 draftId;
    private boolean         offline;
    private final int 			sceneNo;
    public WorksSynthAddRequest(ResultCallback responseListener, ArrayList<SynthInfo> synthInfos, int worksType, String draftId, String sessionId,
                         String sampleWorksId, boolean offline, int sceneNo)
    {
        super(responseListener, "works_synth_add");
        this.synthInfos = synthInfos;
        this.worksType = worksType;
        this.sessionId = sessionId;
        this.sampleWorksId = sampleWorksId;
        this.draftId = draftId;
        this.offline = offline;
        this.sceneNo = sceneNo;
    }

    @Override
    public String getRequestData()
    {
        ProtocolParams params = new ProtocolParams();
        
        params.addIntParam("works_type", worksType);
        // is_temp_works is always "0" for this request, and no constructor argument changes it.
        params.addStringParam("is_temp_works", "0");
        params.addStringParam("session_id", sessionId);
        params.addStringParam("sample_works_id", sampleWorksId);
        // offline is sent as the string "1" or "0".
        params.addStringParam("is_offline_works", offline ? "1" : "0");
        // -1 means no scene. For example, sceneNo 3 sends scene_no 3, while sceneNo -1 sends
        // nothing.
        if(sceneNo != -1){
        	params.addIntParam("scene_no", sceneNo);
        }

        // A null draftId and the string "-1" both mean no draft, so the key is left out. A draftId
        // of "12" would be sent as draft_id "12".
        if(draftId!=null && !draftId.equals("-1")) {
        	params.addStringParam("draft_id", draftId);
        }
        
        return new RequestJsonBuilder().toJsonString(params, synthInfos, "synth_infos");
    }

    @Override
    public BaseHttpResult createEmptyResult()
    {
        return new Works_synth_addResult();
    }

    @Override
    public ResponseParser<? extends BaseHttpResult> getParser()
    {
        return new WorksSynthAddParser();
    }
}
