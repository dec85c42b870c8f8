package com.iflytek.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.manager.l;

/**
 * Glide请求管理，返回带类型的GlideRequestBuilder，并统一使用GlideRequestOptions。
 */
public class GlideRequestManager extends i {

    @Override
    public h a(Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    public h a(Class resourceClass) {
        // Raw Class; the typed as() returns a GlideRequestBuilder of that resource type.
        return as(resourceClass);
    }

    @Override
    public h a(String string) {
        return load(string);
    }

    @Override
    public h f() {
        return asBitmap();
    }

    @Override
    public h g() {
        return asDrawable();
    }

    public GlideRequestManager(e_2 glide, com.bumptech.glide.manager.h lifecycle, l treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The only shown place that creates a GlideRequestBuilder; the casts in asBitmap, asDrawable
     * and load assume the parent's builders come from here.
     */
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }

    public GlideRequestBuilder<Drawable> load(Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.a(bitmap);
    }

    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    @Override
    protected void a(com.bumptech.glide.request.f requestOptions) {
        // Only GlideRequestOptions are passed on: plain options are first applied onto a new
        // GlideRequestOptions.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
