/*
 * Picks the controller for a scene-selection screen from intent extras: a missing or 1 "scene
 * type" gives CreateSceneSelectPage, and any other value gives RealSceneTab.
 */
package com.iflytek.uvoice.res.scene;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.domain.idata.IDataTracker;

/**
 * 功能点：
 * 1、创建真人配音
 * 1.1、选择配音类型
 *
 *
 */

public class SceneSelectActivity extends BaseTitleActivity {
    @Override
    protected ActivityController createController() {
        int type = getIntent().getIntExtra("scene type", 1);
        // origin defaults to -1, so the event report runs only when a positive "from.key" extra is
        // supplied.
        int origin = getIntent().getIntExtra("from.key", -1);
        if (origin > 0)
            IDataTracker.reportEvent("", null);

        if (type == 1)
            return new CreateSceneSelectPage(this);
        else
            return new RealSceneTab(this);
    }

    @Override
    protected int getTitleMode() {
        return 0;
    }

    @Override
    protected void onRightNavClick() {

    }
}
