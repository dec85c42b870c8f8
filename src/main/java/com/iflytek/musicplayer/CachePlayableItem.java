/*
 * Describes a playable item whose audio is fetched through a local cache proxy. The constructor
 * prepares a CacheProxy for the server URL and stores the proxy address. getUrl returns that
 * address, so a player opens the proxy rather than the server. Two items count as the same content
 * by server URL alone.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.LogUtil;
import com.iflytek.musicplayer.cacheproxy.CacheProxy;

import java.io.File;

/**
 * 使用缓存播放的播放项
 */
public class CachePlayableItem extends PlayableItem
{
    /**
     * 原始的URL，也就是服务器上的URL
     */
    private String sourceUrl;
    /**
     * 代理的URL，本地业务服务的URL，播放器应当播放这个url
     */
    private String proxyUrl;
    /**
     * 缓存代理对象引用
     */
    private CacheProxy cacheProxy;

    /**
     * 构造方法
     * 
     * @param sourceurl
     *            服务器url
     */
    public CachePlayableItem(Context context, String sourceurl, String url, String proxyUrl) {
        super();
        this.sourceUrl = sourceurl;
        // 源地址不为空时才创建缓存代理并获取代理地址
        if (StringUtils.isNotEmpty(this.sourceUrl)) {
            cacheProxy = new CacheProxy();
            // Falls back to the app's internal cache directory when no external cache directory is
            // returned.
            File cacheDir = StorageDirs.getExternalCacheDir(context);
            cacheProxy.prepare(url, this.sourceUrl, proxyUrl, 1024, 500, 200, context, true, "user", "123", false, false,
                    (cacheDir != null ? cacheDir : context.getCacheDir()).getPath(), context.getString(ResourceIds.StringIds.delay_dc));

            this.proxyUrl = cacheProxy.getProxyUrl();
        }

        LogUtil.error("player_dbg", "mProxyUrl" + this.proxyUrl);
    }

    @Override
    public PlayableItemType getType() {
        return PlayableItemType.TYPE_CACHE;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.TYPE_CACHE;
    }

    @Override
    protected boolean matchesContent(PlayableItem item) {
        if (item == null || !(item instanceof CachePlayableItem)) {
            return false;
        }
        String otherSourceUrl = ((CachePlayableItem) item).sourceUrl;
        // Null-aware comparison: two items with null source URLs match, and the proxy URL plays no
        // part.
        return this.sourceUrl == null ? otherSourceUrl == null : this.sourceUrl.equals(otherSourceUrl);
    }

    @Override
    public String getUrl() {
        return proxyUrl;
    }

    @Override
    public boolean needsDownload() {
        return true;
    }

}
