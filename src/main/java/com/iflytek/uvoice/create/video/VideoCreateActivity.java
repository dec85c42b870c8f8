/*
 * Builds the work-creation screen's controller from launch extras. A CreatePagePresenter is
 * created only when both the template and the price list are present; otherwise no controller is
 * returned. The generated voice path and program tag are optional, and pre_login defaults to
 * false.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.uvoice.http.result.Video_price_listResult;

/**
 * 作品制作页面
 */
public class VideoCreateActivity extends BaseTitleActivity {

    @Override
    protected ActivityController createController() {
        Intent intent = getIntent();
        if (intent != null) {
            // 模板信息
            VideoTemplate videoTemplate = (VideoTemplate) intent.getSerializableExtra("videotemplate");
            // May be null; passed to the presenter unchanged.
            String gerenateVoiceId = intent.getStringExtra("genvideo_path");
            Video_price_listResult priceResult = (Video_price_listResult) intent.getSerializableExtra("priceresult");
            if (videoTemplate == null || priceResult == null) {
                return null;
            } else {
                Tag pProg = (Tag) intent.getSerializableExtra("video_prog");

                return new CreatePagePresenter(this, videoTemplate, pProg, priceResult, gerenateVoiceId, intent.getBooleanExtra("pre_login", false));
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
}
