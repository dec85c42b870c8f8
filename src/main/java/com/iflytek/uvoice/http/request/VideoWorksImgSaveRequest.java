/*
 * Uploads one image file for a video work. The JSON body carries no fields of its own.
 * prepareParams attaches the file at filePath as the multipart part "files" when a multipart
 * builder is present.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.ProtocolParams;
import com.iflytek.domain.http.RequestJsonBuilder;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResponseParser;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.parser.VideoWorksImgSaveParser;
import com.iflytek.uvoice.http.result.Video_works_img_saveResult;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public class VideoWorksImgSaveRequest extends AuthorizedRequest {
	
	private String filePath;
	
	public VideoWorksImgSaveRequest(ResultCallback responseListener,
			String filePath) {
		super(responseListener, "video_works_img_save", "file");

		this.filePath = filePath;
	}

	@Override
	public String getRequestData() {
		//不需要另行设置参数
		return new RequestJsonBuilder().toJsonString((ProtocolParams) null);
	}

	@Override
	public void prepareParams() {
		// Nothing is attached when multipartBuilder is null or filePath is empty, and the request
		// then goes out without a file.
		if(null != multipartBuilder) {
			if(StringUtils.isNotEmpty(filePath)) {
				// 填充文件
				FileBody img = new FileBody(new File(filePath));
				multipartBuilder.addPart("files", img);	
			}
		}
	}

	@Override
	public BaseHttpResult createEmptyResult() {
		
		return new Video_works_img_saveResult();
	}

	@Override
	public ResponseParser<? extends BaseHttpResult> getParser() {
		
		return new VideoWorksImgSaveParser();
	}

}
