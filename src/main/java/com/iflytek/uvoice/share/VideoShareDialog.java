/*
 * Shares video content. Sina and both WeChat targets send video shares through ShareHelper, and a
 * failed or empty config falls back to a default entry specific to video.
 */
package com.iflytek.uvoice.share;

import android.content.Context;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.SharingContent;
import com.uvoice.peiyinsoftware.R;

/**
 * 视频分享对话框
 */
public class VideoShareDialog extends ShareDialog{
	
	private String title;
	private String description;
	
	public VideoShareDialog(Context context,String shareSource,String shareTitle, String shareText, String fromPage,String webUrl ,int fromType,int contentType) {
		super(context,shareSource,shareTitle,shareText,fromPage,fromType,contentType);
		// webUrl is kept as description and is used only by the Sina share. shareText becomes
		// title.
		this.description = webUrl;
		this.title = shareText;
		
		if(shareHelper != null){
			// The superclass constructor has already created the helper by this point.
			shareHelper.setSampleSize(5);
		}
	}
	
	@Override
	void shareSinaContent(SharingContent sc) {
		// When no title was given, the entry's text is stored into title. Later shares reuse it
		// even if they pick a different entry.
		if(StringUtils.isEmpty(title)){
			title = sc.text;
		}		
		shareHelper.shareVideoToWeibo(getShareTitle(sc),  title, sc.text,description, sc.link_url + shareQuery,this);	
	}

	@Override
	void shareWeixinContent(SharingContent sc) {
		if(StringUtils.isEmpty(title)){
			title = sc.text;
		}
		shareHelper.shareVideoToWxFriend(getShareTitle(sc), title, sc.link_url + shareQuery,
				this);
	}

	@Override
	void shareWeixinCircleContent(SharingContent sc) {
		if(StringUtils.isEmpty(title)){
			title = sc.text;
		}
		shareHelper.shareVideoToWxCircle(getShareTitle(sc), title, sc.link_url + shareQuery,
				this);
	}
	
	@Override
	protected SharingContent createDefaultContent(){
		SharingContent sc = new SharingContent();
		// The app name fills the format slot of the default video text.
		sc.text = String.format(getContext().getString(R.string.share_default_video_text), getContext().getString(R.string.app_name));
		sc.link_url = getContext().getString(R.string.share_default_linkurl);
		
		return sc;
	}
}
