/*
 * Hosts the about screen: it supplies an AboutPage as the controller, uses title mode 0 and does
 * nothing on right-navigation clicks.
 */
package com.iflytek.uvoice.user.settings;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;

public class AboutActivity extends BaseTitleActivity{
	@Override
	protected int getTitleMode() {
		return 0;
	}

	@Override
	protected ActivityController createController() {
		return new AboutPage(this);
	}

	@Override
	protected void onRightNavClick() {
		
	}
	
}
