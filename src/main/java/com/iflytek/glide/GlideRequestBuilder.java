package com.iflytek.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * 带类型的Glide请求构建器，各配置方法返回自身类型。
 */
public class GlideRequestBuilder<TranscodeType> extends h implements Cloneable {

    /**
     * a(), b() and clone() all return cloneBuilder(), which uses the parent's a().
     */
    @Override
    public h a() {
        return cloneBuilder();
    }

    @Override
    public h a(Bitmap bitmap) {
        return load(bitmap);
    }

    /**
     * Both a(other) and b(other) go to apply, which calls the parent's a(other) in either case.
     */
    @Override
    public h a(com.bumptech.glide.request.a_2 other) {
        return apply(other);
    }

    @Override
    public h a(com.bumptech.glide.request.e requestListener) {
        return listener(requestListener);
    }

    /**
     * Each load overload maps to the typed load with the same argument, so the result stays a
     * GlideRequestBuilder.
     */
    @Override
    public h a(Object o) {
        return load(o);
    }

    @Override
    public h a(String string) {
        return load(string);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(float val) {
        return sizeMultiplier(val);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(int placeholderResId) {
        return placeholder(placeholderResId);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(int width, int height) {
        return override(width, height);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(Priority priority) {
        return priority(priority);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.c key) {
        return signature(key);
    }

    @Override
    public <Y> com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.e<Y> option, Y value) {
        return set(option, value);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.engine.h diskCacheStrategy) {
        return diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(i<Bitmap> transformation) {
        return transform(transformation);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(Class<?> resourceClass) {
        return decode(resourceClass);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(boolean val) {
        return skipMemoryCache(val);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(i<Bitmap>... transformations) {
        return transform(transformations);
    }

    @Override
    public com.bumptech.glide.request.a_2 b() {
        return cloneBuilder();
    }

    @Override
    public com.bumptech.glide.request.a_2 b(int resId) {
        return error(resId);
    }

    @Override
    public com.bumptech.glide.request.a_2 b(com.bumptech.glide.request.a_2 other) {
        return apply(other);
    }

    @Override
    public com.bumptech.glide.request.a_2 b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Never throws CloneNotSupportedException; it returns cloneBuilder().
        return cloneBuilder();
    }

    /**
     * The crop and fit overrides map to the methods with a Builder suffix below.
     */
    @Override
    public com.bumptech.glide.request.a_2 e() {
        return centerCropBuilder();
    }

    @Override
    public com.bumptech.glide.request.a_2 f() {
        return centerInsideBuilder();
    }

    @Override
    public com.bumptech.glide.request.a_2 g() {
        return fitCenterBuilder();
    }

    @Override
    public com.bumptech.glide.request.a_2 h() {
        return circleCropBuilder();
    }

    /**
     * Package-private: only classes in com.iflytek.glide, such as GlideRequestManager.as, can
     * create builders directly.
     */
    GlideRequestBuilder(
            e_2 glide,
            com.bumptech.glide.i requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each cast below throws ClassCastException if the parent returns another class;
     * SuppressWarnings only silences the unchecked generic cast.
     */
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float val) {
        return (GlideRequestBuilder<TranscodeType>) super.a(val);
    }

    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean val) {
        return (GlideRequestBuilder<TranscodeType>) super.a(val);
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.h diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.a(priority);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int placeholderResId) {
        return (GlideRequestBuilder<TranscodeType>) super.a(placeholderResId);
    }

    public GlideRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestBuilder<TranscodeType>) super.b(onlyRetrieveFromCache);
    }

    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.a(width, height);
    }

    public GlideRequestBuilder<TranscodeType> error(int resId) {
        return (GlideRequestBuilder<TranscodeType>) super.b(resId);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.c key) {
        return (GlideRequestBuilder<TranscodeType>) super.a(key);
    }

    @SuppressWarnings("unchecked")
    public <Y> GlideRequestBuilder<TranscodeType> set(com.bumptech.glide.load.e<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.a(strategy);
    }

    public GlideRequestBuilder<TranscodeType> centerCropBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.e();
    }

    public GlideRequestBuilder<TranscodeType> centerInsideBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.f();
    }

    public GlideRequestBuilder<TranscodeType> fitCenterBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.g();
    }

    public GlideRequestBuilder<TranscodeType> circleCropBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.h();
    }

    public GlideRequestBuilder<TranscodeType> transform(i<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformation);
    }

    public GlideRequestBuilder<TranscodeType> transform(i<Bitmap>... transformations) {
        return (GlideRequestBuilder<TranscodeType>) super.a(transformations);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.a_2<?> other) {
        return (GlideRequestBuilder<TranscodeType>) super.a(other);
    }

    /**
     * The listener's type parameter must match TranscodeType, while the inherited a(e) takes a raw
     * listener.
     */
    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.e<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(Object o) {
        return (GlideRequestBuilder<TranscodeType>) super.a(o);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequestBuilder<TranscodeType>) super.a(bitmap);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.a(string);
    }

    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> cloneBuilder() {
        return (GlideRequestBuilder<TranscodeType>) super.a();
    }
}
