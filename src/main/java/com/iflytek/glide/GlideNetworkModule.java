package com.iflytek.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.a.g;
import com.iflytek.libhttp.HttpClientManager;

import java.io.InputStream;

/**
 *
 * 加载框架 Glide
 */
public class GlideNetworkModule extends com.bumptech.glide.c.d {

    @Override
    public void a(Context context, e_2 glide, Registry registry) {
        // Network loads for g models yield an InputStream through OkHttpUrlLoader, built on the
        // client from HttpClientManager.
        registry.b(g.class, InputStream.class, new OkHttpUrlLoader.Factory(HttpClientManager.getInstance().getClient()));
    }
}
