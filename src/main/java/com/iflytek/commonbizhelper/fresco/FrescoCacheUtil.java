package com.iflytek.commonbizhelper.fresco;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.iflytek.commonbizhelper.R;

/**
 * Image loading and the image cache, through Fresco.
 */
public class FrescoCacheUtil {
	private static PipelineDraweeControllerBuilderSupplier builderSupplier;

	/**
	 * Sets Fresco up once. Where the app has native libraries (a device) this is Fresco.initialize;
	 * where it has none (a JVM host), SoLoader cannot start, so the Java image pipeline and the
	 * drawee views are set up without it.
	 */
	public static synchronized void init(Context context) {
		if (builderSupplier != null) {
			return;
		}
		Context appContext = context.getApplicationContext();
		if (appContext.getApplicationInfo().nativeLibraryDir != null) {
			Fresco.initialize(appContext);
		} else {
			ImagePipelineFactory.initialize(appContext);
			SimpleDraweeView.initialize(new PipelineDraweeControllerBuilderSupplier(appContext));
		}
		builderSupplier = new PipelineDraweeControllerBuilderSupplier(appContext);
	}

	/**
	 * Shows the image at url (a web address, a "res:///" or "file://" uri, or a file path) and
	 * keeps its uri in the view's tag R.id.ic__uri.
	 */
	public static void loadImage(DraweeView view, String url) {
		loadImage(view, url, null);
	}

	/**
	 * As loadImage, decoding at the given size instead of the image's own.
	 */
	public static void loadImage(DraweeView view, String url, ResizeOptions resizeOptions) {
		if (view == null || url == null) {
			return;
		}
		Uri uri = toUri(url);
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
				.setResizeOptions(resizeOptions).build();
		view.setTag(R.id.ic__uri, uri);
		view.setController(newBuilder().setImageRequest(request).setOldController(view.getController()).build());
	}

	public static void a(DraweeView view, String url) {
		loadImage(view, url, null);
	}

	public static void a(DraweeView view, String url, ResizeOptions resizeOptions) {
		loadImage(view, url, resizeOptions);
	}

	public static void load(DraweeView view, String url) {
		loadImage(view, url, null);
	}

	public static void displayImage(DraweeView view, String url) {
		loadImage(view, url, null);
	}

	/**
	 * Plays an animated image (a GIF) kept in res/raw.
	 */
	public static void loadRawImage(DraweeView view, int rawResId) {
		if (view == null) {
			return;
		}
		Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(rawResId)).build();
		view.setController(newBuilder().setUri(uri).setAutoPlayAnimations(true)
				.setOldController(view.getController()).build());
	}

	/** Fetches the image into the disk cache without showing it. */
	public static void prefetch(String url, Object callerContext) {
		if (url == null) {
			return;
		}
		getPipeline().prefetchToDiskCache(ImageRequest.fromUri(toUri(url)), callerContext);
	}

	/**
	 * Decodes the image at url and hands the bitmap to subscriber (on the thread that finishes it).
	 */
	public static void fetchBitmap(String url, Context context, BaseBitmapDataSubscriber subscriber) {
		DataSource dataSource = getPipeline().fetchDecodedImage(ImageRequest.fromUri(toUri(url)), context);
		dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
	}

	/** Bytes the image disk caches hold. */
	public static long getCacheSize() {
		ImagePipelineFactory factory = ImagePipelineFactory.getInstance();
		return Math.max(0, factory.getMainFileCache().getSize()) + Math.max(0, factory.getSmallImageFileCache().getSize());
	}

	/** Empties the memory and disk caches. */
	public static void clearCache() {
		getPipeline().clearCaches();
	}

	static Uri toUri(String url) {
		if (url.startsWith("/")) {
			return Uri.parse("file://" + url);
		}
		return Uri.parse(url);
	}

	private static ImagePipeline getPipeline() {
		return ImagePipelineFactory.getInstance().getImagePipeline();
	}

	private static PipelineDraweeControllerBuilder newBuilder() {
		return builderSupplier.get();
	}
}
