/*
 * Hosts the audio sample screen. createContentView inflates the page layout and places a new
 * VideoTabFragment in its rl_container. The result, dialog and cancel callbacks do nothing, and
 * the title is blank.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.controlview.dialog.DialogCallback;
import com.uvoice.peiyinsoftware.R;

public class AudioSamplePage2 extends ActivityController
{

	public AudioSamplePage2(AnimationActivity ctx)
	{
		super(ctx);
	}

	@Override
	protected View createContentView()
	{
		View mContentView = View.inflate(activity,
				R.layout.activity_audiosample, null);
		FragmentManager fm = activity.getSupportFragmentManager();
		VideoTabFragment videoFragment = new VideoTabFragment();
		// commitAllowingStateLoss lets the replace go through even after the activity has saved
		// its state. The cost is that this change can be lost when that state is restored.
		fm.beginTransaction().replace(R.id.rl_container, videoFragment).commitAllowingStateLoss();
		
		return mContentView;
	}

	@Override
	public void onActivityResultHandled(int requestCode, int resultCode,
			Intent data)
	{
		
	}

	@Override
	public void onDialogEvent(DialogCallback callback, int tag)
	{
	}

	@Override
	public CharSequence getTitle()
	{
		return "";
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
	}

}
