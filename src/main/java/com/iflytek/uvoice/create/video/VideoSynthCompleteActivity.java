/*
 * Builds the synthesis-complete screen. The title bar and divider are painted black, then the
 * launch extras are read. A SynthCompletePresenter is created only when the template is present
 * and the generated voice id is non-empty. The tag, price list, uploaded video path and share URL
 * are passed on even when null. Configuration changes are forwarded to the presenter together with
 * the title bar.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.content.res.Configuration;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.uvoice.peiyinsoftware.R;

public class VideoSynthCompleteActivity extends BaseTitleActivity {
    
    @Override
    protected ActivityController createController() {
    	// Colours are applied before the extras are checked, so the title bar is black even when
    	// no controller is returned.
    	getTitleLayout().setBackgroundColor(getResources().getColor(R.color.black));
    	divider.setBackgroundColor(getResources().getColor(R.color.black));
    	
        Intent intent = getIntent();
        if (intent != null) {
            Tag tag = (Tag) intent.getSerializableExtra("name_videoprog");
            VideoTemplate videoTemplate = (VideoTemplate) intent.getSerializableExtra("name_videotemplate");
            Video_price_listResult priceResult = (Video_price_listResult) intent.getSerializableExtra("name_video_price_result");
            // Required: a null or empty value means no controller.
            String gerenateVoiceId = intent.getStringExtra("name_genvideo_path");
            String videoPath = intent.getStringExtra("name_upload_video_path");
            String shareUrl = intent.getStringExtra("name_upload_video_url");
            
            if (videoTemplate == null || !StringUtils.isNotEmpty(gerenateVoiceId)) {
                return null;
            } else {
                return new SynthCompletePresenter(this, tag, videoTemplate, gerenateVoiceId, priceResult, videoPath, shareUrl);
            }
        } else {
            return null;
        }
    }
    
    @Override
    protected int getTitleMode() {
        return 0;
    }
    
    @Override
    protected void onRightNavClick() {
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (controller instanceof SynthCompletePresenter) {
            ((SynthCompletePresenter) controller).onConfigurationChanged(newConfig, titleLayout);
        }
    }
}
