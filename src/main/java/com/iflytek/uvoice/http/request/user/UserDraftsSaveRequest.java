/*
 * Saves a draft under "user_drafts_save". It sends the name, the works text, and the speaker,
 * background music and scene numbers; it includes drafts_id only for an id that is neither null,
 * empty nor "-1", and always sets drafts_type to 2. UserDraftsSaveParser reads the reply into a
 * User_drafts_saveResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.user.UserDraftsSaveParser;
import com.iflytek.uvoice.http.result.user.User_drafts_saveResult;

/**
 * [+]保存草稿
 *
 * 
 *
 */
public class UserDraftsSaveRequest extends AuthorizedRequest{
	private String draftsId;
	private String workName;
	private String worksText;
	private int speakerNo;
	private int bgmusicNo;
	private int sceneNo;

	/**  
	[+] 构造方法
	* @param draftsId 草稿Id，为空或"-1"时不传
	* @param workName 作品名称
	* @param worksText 作品工程
	* @param speakerNo 播音员编号
	* @param bgmusicNo 背景音乐编号
	* @param sceneNo 场景编号
	*/
	public UserDraftsSaveRequest(ResultCallback l, String draftsId,
                                 String workName, String worksText, int speakerNo,
                                 int bgmusicNo, int sceneNo) {
		super(l, "user_drafts_save");
		this.draftsId = draftsId;
		this.workName = workName;
		this.worksText = worksText;
		this.speakerNo = speakerNo;
		this.bgmusicNo = bgmusicNo;
		this.sceneNo = sceneNo;
		
	}
	
	/** 
	[+] 获取请求数据 
	**/
	@Override
	public String getRequestData() {
		ProtocolParams p = new ProtocolParams();
		// A null, empty or "-1" draftsId leaves drafts_id out: for example "-1" sends no id, while
		// "37" sends drafts_id "37". The null check comes first, so isEmpty and equals are never
		// called on null.
		if (draftsId != null && !draftsId.isEmpty() && !draftsId.equals("-1")) {
			p.addStringParam("drafts_id", draftsId);
		}
		// drafts_type is fixed at 2 for every save and does not depend on any constructor
		// argument.
		p.addIntParam("drafts_type", 2);
		p.addStringParam("work_name", workName);
		p.addStringParam("works_text", worksText);
		p.addIntParam("speaker_no", speakerNo);
		p.addIntParam("bgmusic_no", bgmusicNo);
		p.addIntParam("scene_no", sceneNo);
		RequestJsonBuilder rjb = new RequestJsonBuilder();

		return rjb.toJsonString(p);
	}

	/** 创建一个空的结果对象 **/
	@Override
	public BaseHttpResult createEmptyResult() {
		return new User_drafts_saveResult();
	}

	/** 获取返回值解析器 **/
	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		return new UserDraftsSaveParser();
	}

}
