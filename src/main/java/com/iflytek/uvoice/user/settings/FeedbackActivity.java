/*
 * Hosts the feedback form in title mode 2 and labels the right navigation button as send. It keeps
 * the FeedbackPage it creates so that right-nav clicks can call its submit.
 */
package com.iflytek.uvoice.user.settings;

import android.os.Bundle;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;

public class FeedbackActivity extends BaseTitleActivity{
	private FeedbackPage feedbackPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rightNavLabel.setText("发送");
	}
	
	@Override
	protected int getTitleMode() {
		return 2;
	}

	@Override
	protected ActivityController createController() {
		feedbackPage = new FeedbackPage(this);
		return feedbackPage;
	}

	@Override
	protected void onRightNavClick() {
		feedbackPage.submit();
	}
	
}
