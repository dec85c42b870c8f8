/*
 * Shows a video upload progress dialog that plays one animated image, then switches to a second
 * one. onCreate reads a duration from a raw GIF resource and uses it as the delay before the
 * handler's message 1 swaps the placeholder and loads the second clip. setProgress keeps the label
 * monotonic and caps it below 100.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.graphics.Movie;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.FileUtil;
import com.iflytek.commonbizhelper.fresco.FrescoCacheUtil;
import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.peiyinsoftware.R;

import java.io.InputStream;

public class UploadVideoDialog extends BaseDialog {
	private SimpleDraweeView gifView;
	private TextView progressText;
	private long duration;
	private int shownProgress;
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				((GenericDraweeHierarchy) gifView.getHierarchy())
						.setPlaceholderImage(R.drawable.upload_video_place_holder2);
				FrescoCacheUtil.loadRawImage(gifView,
						R.raw.upload_video_work_2);
			}
			return false;
		}
	});

	public UploadVideoDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_upload_video_layout);
		gifView = (SimpleDraweeView) findViewById(R.id.sdv_gif);
		progressText = (TextView) findViewById(R.id.tv_progress);
		// The delay comes from decoding raw video_synth_1 with Movie, while the first clip shown
		// is upload_video_work_1.
		InputStream gif = getContext().getResources().openRawResource(
				R.raw.video_synth_1);
		try {
			duration = Movie.decodeStream(gif).duration();
		} finally {
			// Closes the stream in finally so it is released even if decoding throws.
			FileUtil.close(gif);
		}
		FrescoCacheUtil.loadRawImage(gifView,
				R.raw.upload_video_work_1);
		// The switch to the second clip waits for the decoded duration in milliseconds.
		handler.sendEmptyMessageDelayed(1, duration);
	}

	public void setProgress(int progress) {
		// Lower or equal values are dropped so the label only rises, and 100 or more shows as 99%.
		if (progress > shownProgress) {
			shownProgress = progress;
			if (progress >= 100) {
				progress = 99;
			}
			progressText.setText(progress + "%");
		}
	}
}
