/*
 * Shows a video work's detail page built from the vodeo_works_detail extra. The page is kept so
 * the title bar's right button can call startOutput(3) and orientation changes can update its
 * layout. With no extra, no page is created and both handlers do nothing. Title mode 2 is used
 * here, while the other screens in this package return 0.
 */
package com.iflytek.uvoice.create.video;

import android.content.res.Configuration;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.bean.VideoWorks;
import com.uvoice.peiyinsoftware.R;

/**
 * 作品详情
 */
public class VideoWorksDetailActivity extends BaseTitleActivity {
    private VideoWorkDetailPage worksPresenter;
    
    @Override
    protected ActivityController createController() {
        VideoWorks works = (VideoWorks) getIntent().getSerializableExtra("vodeo_works_detail");
        if (works != null) {
            worksPresenter = new VideoWorkDetailPage(this, works);
            // The right button gets the share label only when a page exists.
            rightNavLabel.setText(getString(R.string.work_menu_share));
            return worksPresenter;
        } else {
            return null;
        }
    }
    
    @Override
    protected void onRightNavClick() {
        if (worksPresenter != null) {
            worksPresenter.startOutput(3);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (worksPresenter != null) {
            worksPresenter.updateLayoutForOrientation(newConfig, titleLayout);
        }
    }
    
    @Override
    protected int getTitleMode() {
        return 2;
    }

}
