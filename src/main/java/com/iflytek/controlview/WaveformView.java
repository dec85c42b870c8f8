/*
 * Draws an audio file's loudness as vertical lines, one per pixel column, and lets the user drag
 * the wave sideways to pick a start time. setSoundFile smooths and normalizes the frame gains into
 * weights, and onDraw turns them into line heights on its first pass. Touch drags shift waveOffset
 * and report times through DragListener. The offset at drag end becomes committedOffset, the
 * playback origin; setWaveProgress stores the play position and scrolls the view to follow it, and
 * the columns played since that origin use the background paint. Times map to columns linearly:
 * column = time / duration * lineHeights.length.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.iflytek.common.util.DensityUtils;
import com.iflytek.controlview.bean.CheapSoundFile;

public class WaveformView extends View {
	
	protected Context context;
	/**
	 * onSeek and onDragEnd receive the time under the left edge, computed as -waveOffset /
	 * lineHeights.length * duration, in the same units as duration.
	 */
	public interface DragListener {
		void onDragStart();

		void onSeek(long lastX);

		void onDragEnd(long lastX);
	}

	// had been zoomed;
	protected double zoom;
	// frame count of every pixel
	protected float framesPerPixel;

	// selected line width;
	protected int selectLineWidth;

	// top margin
	protected int topMargin;

	// waveform area and line between waveforms
	protected int cursorWidth, gapWidth;

	// current touch x coordinate
	float touchX;

	/**
	 * Number of times the frame sequence is tiled in computeLineHeights; frame indexes wrap modulo
	 * frameCount.
	 */
	private int repeatCount = 1;

	/**
	 * waveOffset is the current scroll in pixels, kept by dragging between -lineHeights.length and
	 * 0, so column x - waveOffset is drawn at x; committedOffset keeps the offset from the last
	 * drag end and marks where playback starts; progress is the play position reduced modulo
	 * duration.
	 */
	protected int waveOffset, progress, committedOffset;

	// every paint
	protected Paint selectedPaint;
	protected Paint unselectedPaint;
	protected Paint selectedBkgndPaint;
	protected Paint borderPaint;
	protected Paint playbackPaint;

	// file class
	protected CheapSoundFile soundFile;
	// frame count
	protected int frameCount;
	protected float sampleRate, samplesPerFrame;
	// frame weight and line height of every frame
	protected double[] frameWeights;
	protected int[] lineHeights;
	

	// playback position
	protected int playback;

	// selected start time
	protected int start;
	protected int end;

	protected boolean ready;

	private DragListener dragListener;

	private long duration;
	private long minDuration;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		zoom = 1.0;

		framesPerPixel = 1.0f;

		// -1 means no finger is down; setWaveProgress checks it so that it does not scroll during
		// a drag.
		touchX = -1.0f;

		setFocusable(false);

		selectLineWidth = DensityUtils.dpToPx(1.0f, context);

		topMargin = 0;

		cursorWidth = DensityUtils.dpToPx(15.0f, context);

		gapWidth = DensityUtils.dpToPx(4.0f, context);

		waveOffset = DensityUtils.dpToPx(0.0f, context);

		// every paint set
		selectedPaint = new Paint();
		selectedPaint.setAntiAlias(true);
		selectedPaint.setColor(getResources().getColor(R.color.waveform_selected));
		selectedPaint.setStrokeWidth(selectLineWidth);

		unselectedPaint = new Paint();
		unselectedPaint.setAntiAlias(true);
		unselectedPaint.setColor(getResources().getColor(R.color.waveform_unselected));
		unselectedPaint.setStrokeWidth(selectLineWidth);

		selectedBkgndPaint = new Paint();
		selectedBkgndPaint.setAntiAlias(true);
		selectedBkgndPaint.setColor(getResources().getColor(
				R.color.waveform_selected_bkgnd_overlay));

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(getResources().getColor(R.color.selection_border));
		borderPaint.setStrokeWidth(DensityUtils.dpToPx(0.5f, context));

		playbackPaint = new Paint();
		playbackPaint.setAntiAlias(true);
		playbackPaint.setColor(getResources()
				.getColor(R.color.playback_indicator));
		playbackPaint.setStrokeWidth(DensityUtils.dpToPx(0.5f, context));

		soundFile = null;
		frameCount = 0;
		frameWeights = null;
		lineHeights = null;

		playback = -1;
		start = 0;
		end = 0;
		ready = false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Line heights exist only after the first draw, so touches before then are not consumed.
		if (lineHeights == null) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = event.getX();
			if (dragListener != null)
				dragListener.onDragStart();
			break;
		case MotionEvent.ACTION_MOVE:

			// get offset of two point touched
			int offsetX = (int) (waveOffset - (touchX - event.getX()));
			touchX = event.getX();
			int newOffsetX = offsetX;

			if (newOffsetX > 0) {
				newOffsetX = 0;
			} else {
				if (-newOffsetX >= lineHeights.length) {
					newOffsetX = -lineHeights.length;
				}
			}

			// Columns covering minDuration; a new offset is accepted only if at least this many
			// columns remain right of it. With 300 columns, duration 30000 and minDuration 10000,
			// minOffset is 100 and the offset stops at -200.
			int minOffset = (int) Math.ceil((float)minDuration / (float)duration * lineHeights.length);
			if (newOffsetX != waveOffset && minOffset - newOffsetX <= lineHeights.length/*拖动范围控制在 参考长度*/) {
				waveOffset = newOffsetX;
				// An offset of -150 over 300 columns with duration 30000 reports 15000.
				if (dragListener != null)
					dragListener.onSeek((long) (-((float) waveOffset / (float) lineHeights.length) * duration));
				invalidate();
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// The released offset becomes the committed start only when a listener is set, and
			// progress then restarts from zero.
			final long pos = (long) (-((float) waveOffset / (float) lineHeights.length) * duration);
			if (dragListener != null) {
				dragListener.onDragEnd(pos);
				committedOffset = waveOffset;
				progress = 0;
			}
			touchX = -1.0f;
			break;
		}

		return true;
	}

	/**
	 * set sound file
	 * 
	 * @param soundf
	 *            sound file
	 */
	public void setSoundFile(CheapSoundFile soundf, long dur, long minDur) {
		soundFile = soundf;
		sampleRate = soundFile.getSampleRate();
		samplesPerFrame = soundFile.getSamplesPerFrame();

		duration = dur;
		minDuration = minDur;

		// computeFrameGains reads the measured width for framesPerPixel, so that value depends on
		// the view having been laid out.
		computeFrameGains();

		// Clearing lineHeights makes the next onDraw rebuild them for the new weights and the
		// current height.
		lineHeights = null;
		waveOffset = 0;
		progress = 0;
		committedOffset = 0;

		postInvalidate();

	}
	
	/**
	 * Changes the drag limit from the next move onward.
	 */
	public void setMinDuration(long minDur){
		minDuration = minDur;
	}

	/**
	 * set wave start time
	 * 
	 * @param millsec
	 *            wave start time
	 */
	public void setWaveStartTime(int millsec) {
		if (lineHeights == null) {
			return;
		}

		// Moves only the visible offset, not committedOffset: 15000 of 30000 over 300 columns
		// gives -150.
		waveOffset = (int) (-((float) millsec / duration) * lineHeights.length);
		postInvalidate();
	}

	/**
	 * set wave playing percent
	 */
	public void setWaveProgress(int millsec) {

		if (duration != 0) {
			progress = (int) (millsec % duration);
		}

		// While a finger is down the view does not follow playback, but the new progress is still
		// stored for the next draw.
		if(touchX != -1.0f)
			return;
		
		int width = this.getWidth()/2;
		int pro = 0;
		if (lineHeights != null) {
			pro = (int) (progress * lineHeights.length / duration);// 相对于lineHeights的实际位移
		}
		
		// Screen x of the play head: its column counted from the committed start is pro -
		// committedOffset, shifted by the current scroll.
		int offset = pro - committedOffset + waveOffset;
		if (offset > this.getWidth()) {
			// When the head passes the right edge, scrolls left by whole half-widths: with a 400
			// px view, offset 450 gives (450 / 200 - 1) * 200 = 200, moving the head to 250.
			waveOffset -= (offset/width - 1) * width;
		}
		if(offset < 0){
			// Places a head that has gone left of the view exactly at half the view width.
			waveOffset = committedOffset + width - pro;
		}
		// Snaps back to the committed start when playback is at zero, has run past the last
		// column, or the scroll would show space left of that start. When lineHeights is null, pro
		// is 0, so the length check is never reached.
		if(pro == 0 || pro - committedOffset >= lineHeights.length || waveOffset > committedOffset){
			waveOffset = committedOffset;
		}
		
		postInvalidate();
	}

	/**
	 * get wave start time
	 */
	public int getWaveStartTime() {
		int offset = 0;
		if (lineHeights == null) {
			return offset;
		}
		// Reports the committed start, not the offset of a drag in progress.
		offset = (int) (-((float) committedOffset
				/ lineHeights.length) * duration);
		return offset;
	}

	/**
	 * get wave end line x coordinate;
	 * 
	 * @return wave end x coordinate;
	 */
	public int getWaveEnd() {
		return getWidth() - waveOffset;
	}

	/**
	 * get x coordinate of a time of file;
	 * 
	 * @return x coordinate of the time
	 */
	public int toPixels(int time) {
		// Converts milliseconds to frames (time * sampleRate / samplesPerFrame / 1000), then to
		// pixels: 1000 ms at 44100 Hz with 1152 samples per frame, zoom 1 and framesPerPixel 1
		// gives 38.28, plus 0.5, rounded to 39.
		return (int) Math.round(time * 1.0 * sampleRate * zoom
				/ (samplesPerFrame * 1000.0 * framesPerPixel) + 0.5);
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getSelectLineWidth() {
		return selectLineWidth;
	}

	public void setPlayback(int pos) {
		// Redraws only when the position actually changes.
		if (playback != pos) {
			this.playback = pos;
			postInvalidate();
		}
	}

	public int getPlayback() {
		return playback;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (soundFile == null) {
			return;
		}

		if (lineHeights == null) {
			// Built lazily here because the heights depend on the measured view height.
			computeLineHeights();
		}

		if (lineHeights == null) {
			return;
		}

		int measuredWidth = this.getMeasuredWidth();
		int measuredHeight = this.getMeasuredHeight();

		Paint paint;

		int middle = topMargin + (measuredHeight - topMargin) / 2;

		// remaining counts the columns from the committed start to the end; play is progress
		// converted to columns and wrapped into that span.
		int remaining = lineHeights.length + committedOffset;
		int play = remaining == 0 ? 0 : (int) (progress * lineHeights.length / duration) % remaining;// 相对于lineHeights的playback实际位移

		for (int x = 0; x < measuredWidth; x++) {
			paint = selectedPaint;

			// Screen x shows column x - waveOffset; an x left of the wave's start draws nothing.
			if (x - waveOffset >= 0) {
				if (lineHeights != null && x - waveOffset < lineHeights.length) {
					int height = lineHeights[x - waveOffset];
					int measuredTop = middle - height;
					// The line spans middle - height to middle + 1 + height, so a zero height
					// still draws a short tick.
					int measuredBottom = middle + 1 + height;

					// Columns from the committed start through the play head take the background
					// paint; the rest take selectedPaint.
					if (x - waveOffset >= -committedOffset && x - waveOffset <= -committedOffset + play) {
						canvas.drawLine(x, measuredTop, x, measuredBottom,
								selectedBkgndPaint);
					} else {
						canvas.drawLine(x, measuredTop, x, measuredBottom,
								paint);
					}
				}
			}

		}

	}

	/**
	 * compute every frame weight;
	 */
	private void computeFrameGains() {
		// smooth every frame gain with its neighbours;
		int numFrames = soundFile.getNumFrames();
		int[] frameGains = soundFile.getFrameGains();
		double[] smoothedGains = new double[numFrames];
		// With fewer than three frames, gains are copied as they are; otherwise interior gains are
		// averaged with both neighbours and the two ends with their single neighbour, so gains 10,
		// 40, 70 smooth to 25, 40, 55. With zero frames every array stays empty.
		if (numFrames == 1) {
			smoothedGains[0] = frameGains[0];
		} else if (numFrames == 2) {
			smoothedGains[0] = frameGains[0];
			smoothedGains[1] = frameGains[1];
		} else if (numFrames > 2) {
			smoothedGains[0] = (double) ((frameGains[0] / 2.0) + (frameGains[1] / 2.0));
			for (int i = 1; i < numFrames - 1; i++) {
				smoothedGains[i] = (double) ((frameGains[i - 1] / 3.0)
						+ (frameGains[i] / 3.0) + (frameGains[i + 1] / 3.0));
			}
			smoothedGains[numFrames - 1] = (double) ((frameGains[numFrames - 2] / 2.0) + (frameGains[numFrames - 1] / 2.0));
		}

		// compute max gain;
		double maxGain = 1.0;
		// maxGain starts at 1.0, so scaleFactor stays 1 unless some smoothed gain exceeds 255.
		for (int i = 0; i < numFrames; i++) {
			if (smoothedGains[i] > maxGain) {
				maxGain = smoothedGains[i];
			}
		}

		// max gain not great 255;
		double scaleFactor = 1.0;
		if (maxGain > 255.0) {
			scaleFactor = 255 / maxGain;
		}

		// build histogram of 256 bins and figure out default min and max;
		int[] gainHist = new int[256];
		double hisMaxGain = 0;
		for (int i = 0; i < numFrames; i++) {
			int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
			if (smoothedGain < 0) {
				smoothedGain = 0;
			}
			if (smoothedGain > 255) {
				smoothedGain = 255;
			}

			if (smoothedGain > hisMaxGain) {
				hisMaxGain = smoothedGain;
			}
			gainHist[smoothedGain]++;
		}

		double minGain = 0;
		int sum = 0;
		// Raises minGain past the quietest bins until they hold at least 5% of the frames
		// (numFrames / 20); with 1000 frames that is 50.
		while (minGain < 255 && sum < numFrames / 20) {
			sum += gainHist[(int) minGain];
			minGain++;
		}

		sum = 0;
		// Lowers hisMaxGain past the loudest bins until they hold 1% of the frames, stopping at 2,
		// so a few rare peaks do not set the top of the range.
		while (hisMaxGain > 2 && sum < numFrames / 100) {
			sum += gainHist[(int) hisMaxGain];
			hisMaxGain--;
		}

		double[] frameGains2 = new double[numFrames];
		double range = hisMaxGain - minGain;
		for (int i = 0; i < numFrames; i++) {
			// Maps minGain to 0 and hisMaxGain to 1, clamped; squaring then widens the gap between
			// loud and quiet frames, e.g. 0.5 becomes 0.25.
			double value = (smoothedGains[i] * scaleFactor - minGain) / range;
			if (value < 0.0) {
				value = 0.0;
			}
			if (value > 1.0) {
				value = 1.0;
			}
			frameGains2[i] = value * value;
		}// square every frame's normalized gain;

		frameCount = numFrames;
		frameWeights = new double[frameCount];
		zoom = 1.0;
		for (int i = 0; i < frameCount; i++) {
			frameWeights[i] = frameGains2[i];
		}

		// Uses the width measured at call time.
		framesPerPixel = (float) frameCount / getMeasuredWidth();
		ready = true;
	}

	private void computeLineHeights() {
		// One pixel less, so that middle + 1 + height stays inside the view.
		int halfHeight = (getMeasuredHeight() - topMargin) / 2 - 1;

		// With repeatCount above 1, frame indexes wrap through frameWeights and the wave repeats.
		int frames = frameCount * repeatCount;
		int columns = frames / 3;
		lineHeights = new int[columns];

		// only every third line gets a height, the others stay empty
		for (int column = 0; column < columns; column += 3) {
			// column steps by 3 and frame is column * 3, so filled columns read frames nine apart:
			// column 3 reads frames 9 to 11. frame stays below frames because column < frames / 3.
			int frame = column * 3;
			double weight = 0;
			weight += frameWeights[frame % frameCount];
			if (frame + 1 < frames) {
				weight += frameWeights[(frame + 1) % frameCount];
			}

			if (frame + 2 < frames) {
				weight += frameWeights[(frame + 2) % frameCount];
			}

			// summed weight of three frames, scaled to 30% of the half height
			lineHeights[column] = (int) (weight * halfHeight * 0.3);
		}
	}

	/**
	 * Takes effect only when lineHeights are rebuilt, which setSoundFile triggers.
	 */
	public void setRepeateCount(int repeateCount) {
		this.repeatCount = repeateCount;
	}

	public void setDragListener(DragListener listener) {
		this.dragListener = listener;
	}

}
