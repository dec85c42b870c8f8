package com.iflytek.commonbizhelper.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;

import com.iflytek.domain.bean.videocreate.Poi_data;

/**
 * A photo the user moves and zooms under a template mask; the clip is the part inside the
 * template's photo area (the poi), in the poi's own pixel size.
 */
public class TouchClipView extends ViewCropImage {
	private ClipParams params;
	private Bitmap mask;

	public TouchClipView(Context context) {
		super(context);
	}

	public TouchClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParams(ClipParams params) {
		this.params = params;
		setCropRectWidth(params.clipWidth);
		setCropRectHeight(params.clipHeight);
		setInitEmptyMarginBottom(-1);
	}

	/** The template picture drawn over the photo, fitted to the clip area. */
	public void setMask(Bitmap mask) {
		this.mask = mask;
		invalidate();
	}

	/**
	 * Shows the photo, turned upright by its EXIF orientation when the params ask for it.
	 */
	public void setImage(Bitmap bmp, ExifInterface exif) {
		int degrees = 0;
		if (exif != null && params != null && params.rotateByExif) {
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				default:
					break;
			}
		}
		if (degrees != 0) {
			Matrix m = new Matrix();
			m.postRotate(degrees);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		}
		setImageBitmap(bmp, true);
	}

	/** The clip at the poi's size (the frame's size without a poi size). Null without a photo. */
	public Bitmap getClip() {
		Bitmap crop = getCroppedBitmap();
		if (crop == null || params == null || params.outWidth <= 0 || params.outHeight <= 0) {
			return crop;
		}
		Bitmap out = Bitmap.createScaledBitmap(crop, params.outWidth, params.outHeight, true);
		if (out != crop) {
			crop.recycle();
		}
		return out;
	}

	/** Frees the photo and the mask. */
	public void release() {
		setImageDrawable(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		if (mask != null && !mask.isRecycled()) {
			mask.recycle();
		}
		mask = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mask != null && !mask.isRecycled()) {
			RectF frame = getCropRect();
			canvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()), frame, null);
		}
	}

	/**
	 * Where the clip frame goes: as wide as the screen allows with the poi's side ratio, at most
	 * four fifths of the screen height.
	 */
	public static class ClipParams {
		final int clipWidth;
		final int clipHeight;
		final int outWidth;
		final int outHeight;
		final boolean rotateByExif;

		public ClipParams(int screenWidth, int screenHeight, Poi_data.Poi poi, boolean rotateByExif) {
			this.rotateByExif = rotateByExif;
			outWidth = poi != null ? poi.width : 0;
			outHeight = poi != null ? poi.height : 0;
			float ratio = outWidth > 0 && outHeight > 0 ? (float) outHeight / outWidth : 1f;
			int w = screenWidth;
			int h = Math.round(w * ratio);
			int maxH = screenHeight * 4 / 5;
			if (maxH > 0 && h > maxH) {
				h = maxH;
				w = Math.round(h / ratio);
			}
			clipWidth = w;
			clipHeight = h;
		}
	}
}
