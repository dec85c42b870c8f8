package com.iflytek.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.e_2;
import com.iflytek.common.util.log.LogUtil;

public class KuyinAppGlideModule extends com.bumptech.glide.c.a_2 {

    @Override
    public void a(Context context, com.bumptech.glide.f builder) {
        // size6 is passed unchanged with the context; the log line states the image cache is
        // placed on the SD card.
        long size6 = 104960000L;
        builder.a(new com.bumptech.glide.load.engine.a.f(context, size6));
        LogUtil.debug("glide", "设置Glide图片缓存位置是SD卡");
    }

    @Override
    public void a(Context context, e_2 glide, Registry registry) {
        // Only calls the parent, so the registry is left as the parent sets it.
        super.a(context, glide, registry);
    }
}
