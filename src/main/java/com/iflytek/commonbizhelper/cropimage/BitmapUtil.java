package com.iflytek.commonbizhelper.cropimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Decoding, cropping and scaling of bitmaps.
 */
public class BitmapUtil {
	/**
	 * Decodes the file at a power-of-two sample size that still leaves it at least reqWidth x
	 * reqHeight (or its own size). Null if it can't be read.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (reqWidth > 0 && reqHeight > 0
				&& opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** See {@link #decodeSampledBitmap}. */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		return decodeSampledBitmap(path, width, height);
	}

	/**
	 * The middle of src, scaled to exactly width x height (the image covers it, the rest is cut).
	 */
	public static Bitmap cropBitmap(int width, int height, Bitmap src) {
		if (src == null) {
			return null;
		}
		return transform(new Matrix(), src, width, height, true, false);
	}

	/**
	 * Scales source with scaler so that it covers targetWidth x targetHeight and cuts the middle
	 * out. With scaleUp false a smaller source is not enlarged: the result is then its middle, at
	 * most the target size. With recycle true the source is recycled unless it is the result.
	 */
	public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight,
			boolean scaleUp, boolean recycle) {
		int sw = source.getWidth();
		int sh = source.getHeight();
		float scale = Math.max((float) targetWidth / sw, (float) targetHeight / sh);
		if (!scaleUp && scale > 1f) {
			scale = 1f;
		}
		Bitmap scaled = source;
		if (scale != 1f) {
			scaler.setScale(scale, scale);
			scaled = Bitmap.createBitmap(source, 0, 0, sw, sh, scaler, true);
		}
		int w = Math.min(targetWidth, scaled.getWidth());
		int h = Math.min(targetHeight, scaled.getHeight());
		Bitmap result = Bitmap.createBitmap(scaled, (scaled.getWidth() - w) / 2, (scaled.getHeight() - h) / 2, w, h);
		if (scaled != source && scaled != result) {
			scaled.recycle();
		}
		if (recycle && source != result) {
			source.recycle();
		}
		return result;
	}

	/** See {@link #transform}. */
	public static Bitmap scaleBitmap(Matrix scaler, Bitmap source, int targetWidth, int targetHeight,
			boolean scaleUp, boolean recycle) {
		return transform(scaler, source, targetWidth, targetHeight, scaleUp, recycle);
	}

	/**
	 * Takes the image out of the view and frees its bitmap if the view held one.
	 */
	public static void recycle(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable d = view.getDrawable();
		view.setImageDrawable(null);
		if (d instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
	}

	/**
	 * A copy of source that belongs to the caller (a bitmap handed out by an image cache may be
	 * freed by it later).
	 */
	public static Bitmap convertBitmap(Bitmap source) {
		if (source == null || source.isRecycled()) {
			return null;
		}
		return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, false);
	}
}
