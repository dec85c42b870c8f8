/*
 * Configures the app's Glide instance: applyOptions sets a disk cache of 104960000 bytes through
 * ExternalPreferredCacheDiskCacheFactory, which prefers external storage and falls back to
 * internal. registerComponents adds nothing beyond the base module.
 */
package com.iflytek.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.iflytek.common.util.log.LogUtil;

public class KuyinAppGlideModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        long size6 = 104960000L;
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory(context, size6));
        LogUtil.debug("glide", "设置Glide图片缓存位置是SD卡");
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
    }
}
