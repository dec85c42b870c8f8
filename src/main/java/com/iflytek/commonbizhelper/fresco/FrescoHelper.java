package com.iflytek.commonbizhelper.fresco;

import android.widget.RelativeLayout;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image loading plus a full-size zoom of one picture (see ZoomImageHelper).
 */
public class FrescoHelper {
	private final ZoomImageHelper zoom = new ZoomImageHelper();

	public static void loadImage(DraweeView view, String url) {
		FrescoCacheUtil.loadImage(view, url);
	}

	/**
	 * @param thumbView the small picture that was tapped
	 * @param zoomView the full-size view inside rootLayout
	 * @param url what thumbView already shows, may be null
	 * @param path the full image
	 */
	public void showZoom(RelativeLayout rootLayout, SimpleDraweeView thumbView, SimpleDraweeView zoomView, String url, String path, boolean animate) {
		zoom.show(rootLayout, thumbView, zoomView, url, path, animate);
	}

	/** 0 while the zoom shows. */
	public int getZoomState() {
		return zoom.getState();
	}

	public void zoomOut() {
		zoom.hide();
	}
}
