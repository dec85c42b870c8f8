package com.iflytek.commonbizhelper.fresco;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Shows an image full size over its container, starting from the small picture already loaded,
 * and hides it again on a tap.
 */
public class ZoomImageHelper {
	/** State while the full-size image shows. */
	public static final int STATE_SHOWN = 0;
	public static final int STATE_HIDDEN = 1;

	private int state = STATE_HIDDEN;
	private View zoomView;

	/**
	 * @param imageView the small picture that was tapped
	 * @param zoomView the full-size view inside container
	 * @param url what imageView already shows (shown first while path loads), may be null
	 * @param path the full image: a web address, a uri or a file path
	 */
	public void show(RelativeLayout container, SimpleDraweeView imageView, SimpleDraweeView zoomView, String url, String path) {
		show(container, imageView, zoomView, url, path, true);
	}

	void show(ViewGroup container, View imageView, SimpleDraweeView zoomView, String url, String path, boolean animate) {
		this.zoomView = zoomView;
		ImageRequest low = url != null ? ImageRequest.fromUri(FrescoCacheUtil.toUri(url)) : null;
		zoomView.setController(new PipelineDraweeControllerBuilderSupplier(zoomView.getContext()).get()
				.setLowResImageRequest(low)
				.setImageRequest(ImageRequest.fromUri(FrescoCacheUtil.toUri(path)))
				.setOldController(zoomView.getController()).build());
		zoomView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		zoomView.setVisibility(View.VISIBLE);
		zoomView.bringToFront();
		if (animate && imageView != null && container.getWidth() > 0 && container.getHeight() > 0) {
			// Grows from the small picture's size, around its centre, to the whole container.
			int[] from = new int[2];
			int[] to = new int[2];
			imageView.getLocationInWindow(from);
			container.getLocationInWindow(to);
			float sx = (float) imageView.getWidth() / container.getWidth();
			float sy = (float) imageView.getHeight() / container.getHeight();
			float px = from[0] - to[0] + imageView.getWidth() / 2f;
			float py = from[1] - to[1] + imageView.getHeight() / 2f;
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new ScaleAnimation(sx, 1f, sy, 1f, px, py));
			set.setDuration(250);
			zoomView.startAnimation(set);
		}
		state = STATE_SHOWN;
	}

	public int getState() {
		return state;
	}

	public void hide() {
		if (zoomView != null) {
			zoomView.clearAnimation();
			zoomView.setVisibility(View.GONE);
		}
		state = STATE_HIDDEN;
	}
}
