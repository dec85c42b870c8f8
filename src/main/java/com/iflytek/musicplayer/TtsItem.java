/*
 * Base playable item for speech that is keyed by an object key and can route a url through a
 * CacheProxy for playback. It also carries the start and end times and the speed set before play.
 * getUrl returns the key, not the play url, while setUrl and getPath2 store and return a separate
 * source string.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import java.io.File;

import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.cacheproxy.CacheProxy;

public abstract class TtsItem extends PlayableItem {
	
	protected String itemKey;
	protected String playUrl;//播放链接
	private CacheProxy cacheProxy;
	
	private long startMs, endMs;//同步参数
	private float speed ;
	private String source;
	
	public TtsItem(String itemObjKey, Context context,String url,String appId,String roleId) {
		this.itemKey = itemObjKey;
		// With an empty url no proxy is created and playUrl stays null.
		if(StringUtils.isNotEmpty(url)){
			this.cacheProxy =new CacheProxy();
			File cacheDir = StorageDirs.getExternalCacheDir(context);
			// The cache directory falls back to the context's internal cache directory when no
			// external one is available.
			this.cacheProxy.prepare(appId, url, roleId, 1024, 500,200, context, true, "user", "123", false, false, (cacheDir != null ? cacheDir : context.getCacheDir()).getPath(), context.getString(ResourceIds.StringIds.delay_dc));
		playUrl = this.cacheProxy.getProxyUrl();}
	}

	@Override
	public PlayableItemType getType() {
		return PlayableItemType.Type_TTS;
	}

	@Override
	public String getUrl() {
		return itemKey;
	}

	public String getPlayUrl(){
		return playUrl;
	}
	public void setPlayParams(long left, long right, float speed2) {
		this.startMs = left;
		this.endMs = right;
		this.speed = speed2;
	}
	
	public long getStartMs() {
		return startMs;
	}

	public long getEndMs() {
		return endMs;
	}

	public float getSpeed() {
		return speed;
	}
	@Override
	public void setUrl(String source){
		this.source = source;
	}
	@Override
	public String getPath2() {
		return source;
	}
}
