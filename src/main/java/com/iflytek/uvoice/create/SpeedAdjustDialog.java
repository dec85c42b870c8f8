/*
 * A speech-speed dialog with a 0–100 seek bar, plus static helpers that convert between two rate
 * scales and a label string. The constructor picks a scale from mscMode and turns the current
 * speed into a starting position. onCreate applies that position, releasing a drag snaps it to a
 * quarter step, and the cancel view reports the position to the listener and closes the dialog.
 * The static helpers use no dialog state.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.domain.bean.SynthInfo;
import com.uvoice.peiyinsoftware.R;

public class SpeedAdjustDialog extends BaseDialog implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	public interface SpeedChangeListener {
		void onSpeedSelected(float speed);
	}

	private SpeedChangeListener listener;
	private SeekBar seekBar;
	private View cancelView;
	private int progress;
	private boolean mscMode;
	private float stepPerPercent;

	public SpeedAdjustDialog(Context context, float curSpeed, boolean mscMode,
			SpeedChangeListener listener) {
		super(context);
		this.listener = listener;
		this.mscMode = mscMode;
		if (this.mscMode) {
			// stepPerPercent is one hundredth of the chosen scale's width, so dividing the offset
			// of curSpeed by it gives a 0–100 position, truncated toward zero.
			stepPerPercent = (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN) / 100f;
			progress = (int) ((curSpeed - SynthInfo.RATE_MSC_MIN) / stepPerPercent);
		} else {
			stepPerPercent = (SynthInfo.RATE_500 - SynthInfo.RATE__500) / 100f;
			progress = (int) ((curSpeed + SynthInfo.RATE_500) / stepPerPercent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_speedadjust);

		cancelView = findViewById(R.id.txt_cancle);
		cancelView.setOnClickListener(this);

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// The field already holds the constructor's position; setProgress fires onProgressChanged,
		// which writes the same value back.
		seekBar.setProgress(progress);
	}

	@Override
	public void onClick(View v) {

		if (v == cancelView) {
			if (listener != null) {
				// Passes the raw 0–100 seek bar position, widened to float, not a value mapped
				// back onto either rate scale.
				listener.onSpeedSelected(progress);
			}
			dismiss();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Keeps the latest position so onClick can report it after snapping.
		this.progress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snaps to the nearest of 0, 25, 50, 75 or 100: 40 lies in [37.5, 62.5) and becomes 50, 12
		// becomes 0, 88 becomes 100. Each setProgress call fires onProgressChanged again, so the
		// field ends on the snapped value.
		double p = seekBar.getProgress();
		if (p < 12.5)
			seekBar.setProgress(0);
		if (p >= 12.5 && p < 37.5)
			seekBar.setProgress(25);
		if (p >= 37.5 && p < 62.5)
			seekBar.setProgress(50);
		if (p >= 62.5 && p < 87.5)
			seekBar.setProgress(75);
		if (p >= 87.5)
			seekBar.setProgress(100);
	}

	/**
	 * Reads rate as a 0–100 percent and returns min plus rate hundredths of the chosen scale's
	 * width, so 50 gives the scale's midpoint, truncated to int.
	 */
	public static int rateToProgress(float rate, boolean mscMode) {
		int progress;
		if (mscMode) {
			progress = (int) (rate * ((SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN) / 100f) + SynthInfo.RATE_MSC_MIN);
		} else {
			progress = (int) (rate * ((SynthInfo.RATE_500 - SynthInfo.RATE__500) / 100f) + SynthInfo.RATE__500);
		}
		return progress;
	}

	/**
	 * Maps a 0–100 percent linearly onto a 0.6x–1.4x label: 50 gives 50 * 8 / 1000 + 0.6 = 1.0,
	 * and 100 gives 1.4.
	 */
	public static String formatRateText(float rate){
		double speed = rate * 8.0F / 1000.0F;
		String speedStr = String.format("语速%.1fx", speed + 0.6);
		return speedStr;
	}
	/**
	 * Rescales linearly between the two scales: in mscMode the input sits on the MSC scale and the
	 * result is the point at the same fraction of the RATE__500..RATE_500 scale; otherwise the
	 * reverse. The cast truncates toward zero.
	 */
	public static int progressToRate(int progress, boolean mscMode) {
		int rate;
		if (mscMode) {
			rate = (int) (((float) (progress - SynthInfo.RATE_MSC_MIN) / (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN)) * (SynthInfo.RATE_500 - SynthInfo.RATE__500) + SynthInfo.RATE__500);
		} else {
			rate = (int) (((float) (progress - SynthInfo.RATE__500) / (SynthInfo.RATE_500 - SynthInfo.RATE__500)) * (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN) + SynthInfo.RATE_MSC_MIN);
		}
		return rate;
	}

	/**
	 * Converts p to its percent position within the chosen scale, then formats it; a p at the
	 * scale's midpoint yields 50 and the label "1.0x".
	 */
	public static String progressToRateText(int p, boolean mscMode) {
		float rate;
		if (mscMode) {
			rate = ((float) (p - SynthInfo.RATE_MSC_MIN) / (SynthInfo.RATE_MSC_MAX - SynthInfo.RATE_MSC_MIN)) * 100;
		} else {
			rate = ((float) (p - SynthInfo.RATE__500) / (SynthInfo.RATE_500 - SynthInfo.RATE__500)) * 100;
		}
		return formatRateText(rate);
	}

}
