/*
 * Shows an upload progress dialog with a two-stage frame animation and a percentage label.
 * onCreate starts the first animation and queues message 1; when the handler receives it, the view
 * switches to the second animation. setProgress only moves the label forward and never shows 100.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.commonbizhelper.cropimage.BitmapUtil;
import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.peiyinsoftware.R;

public class UploadAudioDialog extends BaseDialog{
	private TextView progressText;
	private ImageView animView;
	private int shownProgress;
	/**
	 * The Handler binds to the looper of the thread that constructs the dialog, so message 1 is
	 * handled there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				animView.clearAnimation();
				animView.setBackgroundResource(R.drawable.frame_upload_audio_second);
				((AnimationDrawable) animView.getBackground()).start();
			}
			return false;
		}
	});
	
	public UploadAudioDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_upload_audio);
		progressText = (TextView) findViewById(R.id.tv_progress);
		animView = (ImageView) findViewById(R.id.iv_anim);
		animView.setBackgroundResource(R.drawable.frame_upload_audio_first);
		((AnimationDrawable) animView.getBackground()).start();
		// After 1340 ms, message 1 swaps the first frame animation for the second.
		handler.sendEmptyMessageDelayed(1, 1340);
	}
	
	public void setProgress(int progress){
		// Values at or below the highest one already shown are ignored, so the label never moves
		// back. Anything at 100 or above shows as 99%, for example 100 gives "99%".
		if(progress > shownProgress){
			shownProgress = progress;
			if(progress >= 100){
				progress = 99;
			}
			progressText.setText(progress + "%");
		}
	}
	
	public void recycleBitmap(){
		// animView is assigned only in onCreate, so this belongs after the dialog has been
		// created.
		BitmapUtil.recycle(animView);
	}
}
