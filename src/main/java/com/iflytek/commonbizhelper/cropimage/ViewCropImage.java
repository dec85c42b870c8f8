package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A picture under a crop frame: the user moves, zooms and turns the picture and gets the part in
 * the frame. The frame is centred horizontally; vertically it is centred, or sits a set margin
 * above the bottom.
 */
public class ViewCropImage extends MatrixImageView {
	private int cropRectWidth;
	private int cropRectHeight;
	private int emptyMarginBottom = -1;
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint();

	public ViewCropImage(Context context) {
		this(context, null);
	}

	public ViewCropImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(0x99000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
	}

	public void setCropRectWidth(int width) {
		cropRectWidth = width;
	}

	public void setCropRectHeight(int height) {
		cropRectHeight = height;
	}

	/**
	 * @param margin pixels between the frame and the bottom; below 0 centres the frame
	 */
	public void setInitEmptyMarginBottom(int margin) {
		emptyMarginBottom = margin;
	}

	/** Where the frame lies in the view. */
	public RectF getCropRect() {
		float w = Math.min(cropRectWidth > 0 ? cropRectWidth : getWidth(), getWidth());
		float h = Math.min(cropRectHeight > 0 ? cropRectHeight : getHeight(), getHeight());
		float left = (getWidth() - w) / 2f;
		float top = emptyMarginBottom < 0 ? (getHeight() - h) / 2f : getHeight() - emptyMarginBottom - h;
		return new RectF(left, top, left + w, top + h);
	}

	/** Shows bm; resetSupp true forgets moves and zooms. */
	public void loadBitmap(Bitmap bm, boolean resetSupp) {
		setImageBitmap(bm, resetSupp);
	}

	/** Fits the picture to the frame again and closes gaps inside the frame. */
	public void refreshState(boolean horizontal, boolean vertical) {
		fitBase();
		applyMatrix();
		keepFrameCovered(horizontal, vertical);
	}

	/** Turns the picture by degrees around the frame's centre. */
	public void rotate(int degrees) {
		RectF frame = getCropRect();
		suppMatrix.postRotate(degrees, frame.centerX(), frame.centerY());
		applyMatrix();
		keepFrameCovered(true, true);
	}

	/**
	 * The part of the picture inside the frame, at the picture's own resolution where the
	 * picture is larger than the frame. Null without a picture.
	 */
	public Bitmap getCroppedBitmap() {
		RectF img = getImageRect();
		if (bitmap == null || bitmap.isRecycled() || img == null) {
			return null;
		}
		RectF frame = getCropRect();
		if (frame.width() <= 0 || frame.height() <= 0) {
			return null;
		}
		// Pixels of the bitmap per view pixel, so the crop keeps the picture's detail.
		float viewPerBitmap = (float) Math.hypot(img.width(), img.height())
				/ (float) Math.hypot(bitmap.getWidth(), bitmap.getHeight());
		float k = viewPerBitmap < 1f ? 1f / viewPerBitmap : 1f;
		int w = Math.max(1, Math.round(frame.width() * k));
		int h = Math.max(1, Math.round(frame.height() * k));
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.scale(k, k);
		canvas.translate(-frame.left, -frame.top);
		canvas.drawBitmap(bitmap, getDisplayMatrix(), new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/** The picture covers the frame, centred on it. */
	@Override
	protected void fitBase() {
		baseMatrix.reset();
		if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		RectF frame = getCropRect();
		float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
				frame.centerY() - bitmap.getHeight() * scale / 2f);
	}

	@Override
	protected void onGestureEnd() {
		keepFrameCovered(true, true);
	}

	/** Enlarges and moves the picture so that no part of the frame is left empty. */
	private void keepFrameCovered(boolean horizontal, boolean vertical) {
		RectF img = getImageRect();
		if (img == null) {
			return;
		}
		RectF frame = getCropRect();
		float grow = Math.max(frame.width() / img.width(), frame.height() / img.height());
		if (grow > 1f) {
			suppMatrix.postScale(grow, grow, frame.centerX(), frame.centerY());
			img = getImageRect();
		}
		float dx = horizontal ? cover(img.left, img.right, frame.left, frame.right) : 0;
		float dy = vertical ? cover(img.top, img.bottom, frame.top, frame.bottom) : 0;
		suppMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	private static float cover(float lo, float hi, float min, float max) {
		if (lo > min) {
			return min - lo;
		}
		if (hi < max) {
			return max - hi;
		}
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF frame = getCropRect();
		Path shade = new Path();
		shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		shade.addRect(frame, Path.Direction.CCW);
		canvas.drawPath(shade, shadePaint);
		canvas.drawRect(frame, framePaint);
	}
}
