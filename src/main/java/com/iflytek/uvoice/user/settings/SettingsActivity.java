/*
 * Hosts the settings screen: it supplies a SettingsPage as the controller, uses title mode 0 and
 * does nothing on right-navigation clicks.
 */
package com.iflytek.uvoice.user.settings;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;

/**
 * 设置页面
 */
public class SettingsActivity extends BaseTitleActivity {

	@Override
	protected int getTitleMode() {
		return 0;
	}

	@Override
	protected ActivityController createController() {
		return new SettingsPage(this);
	}
	
	@Override
	protected void onRightNavClick() {

	}

}
