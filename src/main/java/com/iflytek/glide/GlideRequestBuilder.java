/*
 * Narrows Glide's RequestBuilder so every option method in a chain returns
 * GlideRequestBuilder<TranscodeType> instead of the base type. Each method calls the base
 * implementation and casts its result. The cast holds because Glide's builder methods return this
 * builder or a clone of it, and a clone keeps the runtime class. GlideRequestManager.as creates
 * these builders, so its typed asBitmap, asDrawable and load results are instances of this class.
 */
package com.iflytek.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * 带类型的Glide请求构建器，各配置方法返回自身类型。
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private: outside com.iflytek.glide a builder is obtained through GlideRequestManager
     * rather than constructed directly.
     */
    GlideRequestBuilder(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float val) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(val);
    }

    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean val) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(val);
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int placeholderResId) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(placeholderResId);
    }

    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    public GlideRequestBuilder<TranscodeType> error(int resId) {
        return (GlideRequestBuilder<TranscodeType>) super.error(resId);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> signature(Key key) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    @SuppressWarnings("unchecked")
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Named with a Builder suffix instead of overriding centerCrop, so calling centerCrop() itself
     * still returns the base RequestBuilder type; the same holds for the other Builder-suffixed
     * methods and for cloneBuilder.
     */
    public GlideRequestBuilder<TranscodeType> centerCropBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.centerCrop();
    }

    public GlideRequestBuilder<TranscodeType> centerInsideBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.centerInside();
    }

    public GlideRequestBuilder<TranscodeType> fitCenterBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.fitCenter();
    }

    public GlideRequestBuilder<TranscodeType> circleCropBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * The varargs form combines all the given Bitmap transformations into one, applied in order.
     */
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> other) {
        // Options set in other replace the current ones; a GlideRequestOptions works here as well,
        // since it extends RequestOptions.
        return (GlideRequestBuilder<TranscodeType>) super.apply(other);
    }

    /**
     * The listener's type parameter must match TranscodeType.
     */
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(Object o) {
        // Each load overload sets the model and returns the builder still typed, so more options
        // can be chained before the request is started.
        return (GlideRequestBuilder<TranscodeType>) super.load(o);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        // Returns a copy that can be changed without affecting this builder; clone keeps the
        // runtime class, which makes the cast valid.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
