/*
 * Plugs OkHttp into Glide as the loader for GlideUrl models. Factory holds one Call.Factory and
 * gives it to each OkHttpUrlLoader it builds, and each loader makes a new OkHttpStreamFetcher per
 * request that shares that client. The no-argument Factory uses one lazily created OkHttpClient
 * shared by all such factories.
 */
package com.iflytek.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory client;

    public OkHttpUrlLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        return new ModelLoader.LoadData<>(model, new OkHttpStreamFetcher(this.client, model));
    }

    @Override
    public boolean handles(GlideUrl model) {
        // Accepts any GlideUrl, so this loader never declines a model.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Volatile so the double-checked locking in getInternalClient publishes a fully built
         * client.
         */
        private static volatile Call.Factory defaultClient;
        private final Call.Factory client;

        /**
         * The second null check inside the lock stops two threads that both saw null from each
         * creating a client.
         */
        private static Call.Factory getInternalClient() {
            if (defaultClient == null) {
                synchronized(Factory.class) {
                    if (defaultClient == null) {
                        defaultClient = new OkHttpClient();
                    }
                }
            }

            return defaultClient;
        }

        public Factory() {
            this(getInternalClient());
        }

        public Factory(Call.Factory client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(this.client);
        }

        /**
         * Nothing is released here; the shared client stays open.
         */
        @Override
        public void teardown() {
        }
    }
}
