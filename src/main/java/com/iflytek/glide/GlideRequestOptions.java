package com.iflytek.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each inherited option method is overridden to route through a named method below, which calls
 * the parent version and casts back, so chained calls keep the GlideRequestOptions type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.f implements Cloneable {

    @Override
    public com.bumptech.glide.request.a_2 a(float size) {
        // sizeMultiplier calls super.a(size), not this override, so there is no recursion; the
        // other overrides follow the same pattern.
        return sizeMultiplier(size);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(int val) {
        return placeholder(val);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(int arg0, int arg1) {
        return override(arg0, arg1);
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
    public <T> com.bumptech.glide.request.a_2 a(com.bumptech.glide.load.e<T> option, T val) {
        return set(option, val);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(h diskCacheStrategy) {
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
    public com.bumptech.glide.request.a_2 a(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    @Override
    @SafeVarargs
    public final com.bumptech.glide.request.a_2 a(i<Bitmap>... transformations) {
        // Final, because @SafeVarargs is only allowed on methods that cannot be overridden.
        return transform(transformations);
    }

    @Override
    public com.bumptech.glide.request.a_2 b() {
        // clone(), b() and cloneOptions() all end in the parent's b().
        return cloneOptions();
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

    /**
     * Never throws CloneNotSupportedException; it returns cloneOptions().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneOptions();
    }

    @Override
    public com.bumptech.glide.request.a_2 e() {
        return centerCrop();
    }

    @Override
    public com.bumptech.glide.request.a_2 f() {
        return centerInside();
    }

    @Override
    public com.bumptech.glide.request.a_2 g() {
        return fitCenter();
    }

    @Override
    public com.bumptech.glide.request.a_2 h() {
        return circleCrop();
    }

    @Override
    public com.bumptech.glide.request.a_2 i() {
        return dontTransform();
    }

    @Override
    public com.bumptech.glide.request.a_2 j() {
        return dontAnimate();
    }

    /**
     * Each cast below throws ClassCastException if the parent returns an object of another class.
     */
    public GlideRequestOptions sizeMultiplier(float size) {
        return (GlideRequestOptions) super.a(size);
    }

    public GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.a(skipMemoryCache);
    }

    public GlideRequestOptions diskCacheStrategy(h diskCacheStrategy) {
        return (GlideRequestOptions) super.a(diskCacheStrategy);
    }

    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    public GlideRequestOptions placeholder(int placeholderResId) {
        return (GlideRequestOptions) super.a(placeholderResId);
    }

    public GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.b(onlyRetrieveFromCache);
    }

    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    public GlideRequestOptions error(int resId) {
        return (GlideRequestOptions) super.b(resId);
    }

    public GlideRequestOptions signature(com.bumptech.glide.load.c key) {
        return (GlideRequestOptions) super.a(key);
    }

    public GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.b();
    }

    public <Y> GlideRequestOptions set(com.bumptech.glide.load.e<Y> option, Y value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions) super.a(resourceClass);
    }

    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.e();
    }

    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.f();
    }

    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.g();
    }

    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.h();
    }

    public GlideRequestOptions transform(i<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @SafeVarargs
    public final GlideRequestOptions transform(i<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a(transformations);
    }

    /**
     * Accepts options of any subtype and returns this type for chaining.
     */
    public GlideRequestOptions apply(com.bumptech.glide.request.a_2<?> other) {
        return (GlideRequestOptions) super.b(other);
    }

    public GlideRequestOptions dontTransform() {
        return (GlideRequestOptions) super.i();
    }

    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions) super.j();
    }
}
