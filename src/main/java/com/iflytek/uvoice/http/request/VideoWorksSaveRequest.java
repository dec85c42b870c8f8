/*
 * Saves a video work. Callers fill the public fields after construction, and getRequestData turns
 * them into JSON with the materials list passed under "materials". VideoWorksSaveParser reads the
 * reply. The video file fields are sent only for template type 1.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.common.util.NumberUtils;
import com.iflytek.domain.bean.SaveMaterial;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.VideoWorksSaveParser;
import com.iflytek.uvoice.http.result.Video_works_saveResult;

import java.util.List;

public class VideoWorksSaveRequest extends AuthorizedRequest {

	public String templateId;			//模板ID
	public String userId;				//用户ID
	public String name;					//	作品名称
	public String speakerNo;			//	视频作品使用的发音人编号
	public String speakerName;			//	配音员名称
	public String bgmusicId;			//	视频作品使用的背景音乐编号
	/**
	 * This field decides whether the video file fields are sent, and only value 1 includes them.
	 */
	public int templateType;
	public String resolution;         //	作品的分辨率
	public String description;			//	作品的描述信息
    public String videoUrl;				//	作品的视频文件路径
    public long videoDuration;			//	视频时长
    public long videoSize;				//	视频文件大小
    public String videoThumbUrl;		//	缩略图视频路径
	public List<SaveMaterial> materials;	//视频包含的素材信息
    
	/**
	 * The constructor sets no fields. Every public field must be assigned before the body is
	 * built, or it goes out at its Java default of null or 0.
	 */
	public VideoWorksSaveRequest(ResultCallback responseListener) {
		super(responseListener, "video_works_save");
	}
	
	@Override
	public String getRequestData() {
		ProtocolParams params = new ProtocolParams();
		params.addStringParam("template_id", templateId);
		params.addStringParam("user_id", userId);
		params.addStringParam("name", name);
		params.addStringParam("speaker_no", speakerNo);
		params.addStringParam("speaker_name", speakerName);
		params.addStringParam("bgmusic_id", bgmusicId);
		params.addStringParam("resolution", resolution);
		params.addIntParam("template_type", templateType);
		// The comparison is against the value parsed from "1". For example, templateType 1 adds
		// video_url, video_duration, video_size and video_thumb_url, while templateType 0 or 2
		// sends none of them.
		if(templateType == NumberUtils.toInt("1")){
			params.addStringParam("video_url", videoUrl);
			params.addLongParam("video_duration", videoDuration);
			params.addLongParam("video_size", videoSize);
			params.addStringParam("video_thumb_url", videoThumbUrl);
		}
		params.addStringParam("description", description);
		
		// The materials list is handed to the builder with the key "materials", alongside the
		// params.
		return new RequestJsonBuilder().toJsonString(params,
				materials, "materials");
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new Video_works_saveResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new VideoWorksSaveParser();
	}

}
