/*
 * Shows a video synthesis progress dialog that plays one animated image and then swaps to a second
 * one. onCreate decodes raw video_synth_1 with Movie to get its duration, shows that clip, and
 * queues message 1 for when it ends. The handler then changes the placeholder and loads
 * video_synth_2.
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

public class VideoSynthDialog extends BaseDialog {
	private SimpleDraweeView gifView;
	private TextView progressText;
	private long duration;
	/**
	 * Bound to the constructing thread's looper, so message 1 is handled on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				((GenericDraweeHierarchy) gifView.getHierarchy())
						.setPlaceholderImage(R.drawable.video_synth_place_holder2);
				FrescoCacheUtil.loadRawImage(gifView,
						R.raw.video_synth_2);
			}
			return false;
		}
	});

	public VideoSynthDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_video_synth_layout);
		gifView = (SimpleDraweeView) findViewById(R.id.sdv_gif);
		progressText = (TextView) findViewById(R.id.tv_progress);
		InputStream gif = getContext().getResources().openRawResource(
				R.raw.video_synth_1);
		try {
			// The decoded duration, in milliseconds, is the delay before the second clip replaces
			// the first.
			duration = Movie.decodeStream(gif).duration();
		} finally {
			// Closing in finally releases the resource stream whether or not decoding succeeds.
			FileUtil.close(gif);
		}
		FrescoCacheUtil.loadRawImage(gifView,
				R.raw.video_synth_1);
		// Message 1 fires once the first clip's length has elapsed.
		handler.sendEmptyMessageDelayed(1, duration);
	}

	public void setProgress(int progress) {
		// Unlike the upload dialogs, the value is shown as given, with no monotonic check and no
		// cap below 100.
		progressText.setText(progress + "%");
	}
}
