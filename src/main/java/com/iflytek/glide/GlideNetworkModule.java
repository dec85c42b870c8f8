package com.iflytek.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.iflytek.libhttp.HttpClientManager;

import java.io.InputStream;

/**
 *
 * 加载框架 Glide
 */
public class GlideNetworkModule extends com.bumptech.glide.module.LibraryGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Network loads for GlideUrl models yield an InputStream through OkHttpUrlLoader, built on the
        // client from HttpClientManager.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpClientManager.getInstance().getClient()));
    }
}
