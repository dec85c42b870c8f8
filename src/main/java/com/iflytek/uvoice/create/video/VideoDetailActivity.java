/*
 * Picks the template detail controller from the launch extras. A template_type of "1" gets
 * VideoTemplateDetailFragment, "0" gets VideoDetailPanel, and a missing template or any other type
 * gets no controller. The needrequest flag defaults to true and is passed to either controller.
 * Configuration changes are forwarded to whichever controller was built, along with the title bar.
 */
package com.iflytek.uvoice.create.video;

import android.content.res.Configuration;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;

public class VideoDetailActivity extends BaseTitleActivity {

	@Override
	protected ActivityController createController() {
		VideoTemplate data = (VideoTemplate) getIntent().getSerializableExtra("video_template");
		Tag tag = (Tag)getIntent().getSerializableExtra("video_prog");
		if(data == null) {
			return null;
		}
		else if("1".equals(data.template_type)) {
			return new VideoTemplateDetailFragment(this, tag, data, getRootLayout(), getIntent().getBooleanExtra("needrequest", true));
		}
		else if("0".equals(data.template_type)) {
			return new VideoDetailPanel(this, tag, data, getRootLayout(), getIntent().getBooleanExtra("needrequest", true));
		}
		return null;
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	     
	     if (controller instanceof VideoDetailPanel) {
			((VideoDetailPanel) controller).onConfigurationChanged(newConfig, titleLayout);
		} else if (controller instanceof VideoTemplateDetailFragment) {
			((VideoTemplateDetailFragment) controller).onConfigChanged(newConfig, titleLayout);
		}
	 }

	@Override
	protected int getTitleMode() {
		return 0;
	}

	@Override
	protected void onRightNavClick() {

	}

}
