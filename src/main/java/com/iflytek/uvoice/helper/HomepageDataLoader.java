/*
 * Loads the content of one homepage slot (a Location) from a persistent cache or from the network,
 * and picks what to fetch by the slot's program type. Both paths write the fetched list onto the
 * matching Location field and then call LoadListener.onLoaded with that same Location. requestMap
 * holds at most one in-flight request per location_id: each network loader cancels the previous
 * one first, each callback removes its own entry, and cancelAll cancels and clears everything. A
 * successful network result is also written to the cache, which a later loadFromCache reads back.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.domain.bean.Location;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.HttpRequest;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.request.CategoryQryByProgRequest;
import com.iflytek.uvoice.http.request.SpeakersQryByProgRequest;
import com.iflytek.uvoice.http.request.VideoTemplateListRequest;
import com.iflytek.uvoice.http.request.WorksQryByProgRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.CategoryQryByProgResult;
import com.iflytek.uvoice.http.result.SpeakersQryByProgResult;
import com.iflytek.uvoice.http.result.VideoTemplateListResult;
import com.iflytek.uvoice.http.result.WorksQryByProgResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The listener may be null; every result path checks it before calling onLoaded, so with no
 * listener results are only stored on the Location and in the cache.
 */
@Deprecated
public class HomepageDataLoader {
	private LoadListener listener;
	private Context context;
	/**
	 * Keyed by Location.location_id, so two Locations with the same id share one entry, and the
	 * later request cancels the earlier one.
	 */
	private HashMap<Integer, HttpRequest> requestMap = new HashMap<Integer, HttpRequest>();
	
	public HomepageDataLoader(Context context, LoadListener listener)
	{
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Runs synchronously. Nothing is notified if the Location has no prog or an empty prog_id, if
	 * the type matches no case, or if the cache has nothing stored for it.
	 */
	public void loadFromCache(final Location l)
	{
		if(l != null && l.prog != null && StringUtils.isNotEmpty(l.prog.prog_id))
		{
			// The type values send work to the same lists as in loadFromNetwork; 1 and 2 both read
			// the works cache.
			int progType = l.prog.getHomepageProgType();
			switch(progType)
			{
				case 17:
					//视频节目
					VideoTemplateListResult vret = CacheForEverHelper.getVideoSampleResult(l.prog.prog_id);
					if(vret != null && listener != null)
					{
						l.mVideos = vret.templates;
						listener.onLoaded(l);
					}
					break;
				case 65:
					//播音员配音
					SpeakersQryByProgResult sret = CacheForEverHelper.getVirtualAnchorListByProg(l.prog.prog_id);
					if(sret != null && listener != null)
					{
						l.mSpeakers = sret.speakers;
						listener.onLoaded(l);
					}
					break;
				case 49:
					//轮播
					Banners_qryResult bret = CacheForEverHelper.getBanners(NumberUtils.toNumber(l.prog.prog_id));
					if(bret != null && listener != null)
					{
						l.mBanners = bret.banners;
						listener.onLoaded(l);
					}
					break;
				case 1:
				case 2:
					//作品
					WorksQryByProgResult qret = CacheForEverHelper.getSampleResult(l.prog.prog_id);
					if(qret != null && listener != null)
					{
						l.mWorks = qret.works;
						listener.onLoaded(l);
					}
					break;
				case 81:
					//标签分类
					CategoryQryByProgResult cret = CacheForEverHelper.getCategoryByProg(l.prog.prog_id);
					if(cret != null && listener != null)
					{
						l.mCategorys = cret.categories;
						listener.onLoaded(l);
					}
					break;
			}
		}
	}
	
	/**
	 * Returns at once for a missing prog or an empty prog_id. A type that matches no case starts
	 * no request and never notifies the listener.
	 */
	public void loadFromNetwork(final Location l)
	{
		if(l == null || l.prog == null || !StringUtils.isNotEmpty(l.prog.prog_id))
			return;
		//需要根据节目类型加载
		int progType = l.prog.getHomepageProgType();
		switch(progType)
		{
			case 17:
				//视频节目
				loadVideos(l);
				break;
			case 65:
				//播音员
				loadSpeakers(l);
				break;
			case 49:
				//轮播
				loadBanners(l);
				break;
			case 1:
			case 2:
				//作品
				loadWorks(l);
				break;
			case 81:
				//标签分类
				loadCategories(l);
				break;
		}
	}
	
	private void loadVideos(final Location l)
	{
		// Drops any earlier request stored for this location_id before a new one starts, so the
		// map tracks only the latest request per slot.
		cancelRequest(l);
		VideoTemplateListRequest request = new VideoTemplateListRequest(new ResultCallback() {

			@Override
			public void onResult(BaseHttpResult result, int errorType) {
				// The entry is removed first, so the map stops holding this request whatever the
				// outcome. A failed or unsuccessful response leaves the Location untouched and the
				// listener is not called.
				removeRequest(l);
				if(errorType == 0)
				{
					VideoTemplateListResult ret = (VideoTemplateListResult)result;
					if(ret.requestSuccess())
					{
						l.mVideos = ret.templates;
						if(listener != null){
							listener.onLoaded(l);
						}
						// The cache is written only on success and only after the listener has
						// run, so a failed response never overwrites a cached list.
						CacheForEverHelper.cacheVideoSampleResult(ret, l.prog.prog_id);
					}
				}
			}
			
		}, 0, 50, NumberUtils.toNumber(l.prog.prog_id), VideoTemplateListRequest.getVersionCode());
		request.execute(context);
		// Stored under location_id after execute, so cancelRequest and cancelAll can reach it
		// later.
		requestMap.put(l.location_id, request);
	}
	
	private void loadSpeakers(final Location l)
	{
		cancelRequest(l);
		SpeakersQryByProgRequest request = new SpeakersQryByProgRequest(new ResultCallback() {

			@Override
			public void onResult(BaseHttpResult result, int errorType) {
				removeRequest(l);
				if(errorType == 0)
				{
					SpeakersQryByProgResult ret = (SpeakersQryByProgResult)result;
					if(ret.requestSuccess())
					{
						l.mSpeakers = ret.speakers;
						if(listener != null){
							listener.onLoaded(l);
						}
						CacheForEverHelper.cacheVirtualAnchorListByProg(ret, l.prog.prog_id);
					}
				}
			}
			
		}, NumberUtils.toNumber(l.prog.prog_id));
		request.execute(context);
		requestMap.put(l.location_id, request);
	}
	
	private void loadWorks(final Location l)
	{
		cancelRequest(l);
		WorksQryByProgRequest request = new WorksQryByProgRequest(new ResultCallback() {

			@Override
			public void onResult(BaseHttpResult result, int errorType) {
				removeRequest(l);
				if(errorType == 0)
				{
					WorksQryByProgResult ret = (WorksQryByProgResult)result;
					if(ret.requestSuccess())
					{
						l.mWorks = ret.works;
						if(listener != null){
							listener.onLoaded(l);
						}
						CacheForEverHelper.cacheSampleResult(ret, l.prog.prog_id);
					}
				}
			}
			
		}, l.prog.prog_id, false, 0, 50, false);
		request.execute(context);
		requestMap.put(l.location_id, request);
	}
	
	private void loadCategories(final Location l)
	{
		cancelRequest(l);
		CategoryQryByProgRequest request = new CategoryQryByProgRequest(new ResultCallback() {

			@Override
			public void onResult(BaseHttpResult result, int errorType) {
				removeRequest(l);
				if(errorType == 0)
				{
					CategoryQryByProgResult ret = (CategoryQryByProgResult)result;
					if(ret.requestSuccess())
					{
						l.mCategorys = ret.categories;
						if(listener != null){
							listener.onLoaded(l);
						}
						CacheForEverHelper.cacheCategoryByProg(ret, l.prog.prog_id);
					}
				}
			}
			
		}, NumberUtils.toNumber(l.prog.prog_id));
		request.execute(context);
		requestMap.put(l.location_id, request);
	}
	
	private void loadBanners(final Location l)
	{
		cancelRequest(l);
		// Unlike the other loaders, this request is built from prog_name, while the cache key is
		// still the numeric prog_id.
		BannersRequest request = new BannersRequest(l.prog.prog_name, new ResultCallback() {

			@Override
			public void onResult(BaseHttpResult result, int errorType) {
				removeRequest(l);
				if(errorType == 0)
				{
					Banners_qryResult ret = (Banners_qryResult)result;
					if(ret.requestSuccess())
					{
						l.mBanners = ret.banners;
						if(listener != null){
							listener.onLoaded(l);
						}
						CacheForEverHelper.cacheBanners(ret, NumberUtils.toNumber(l.prog.prog_id));
					}
				}
			}
			
		});
		request.execute(context);
		requestMap.put(l.location_id, request);
	}
	
	/**
	 * Cancels and forgets the request stored for this location_id; does nothing when none is
	 * stored.
	 */
	private void cancelRequest(Location l)
	{
		if(l == null || requestMap == null)
			return;
		HttpRequest r = requestMap.get(l.location_id);
		if(r != null)
		{
			r.cancel();
			requestMap.remove(l.location_id);
		}
	}
	
	/**
	 * Forgets the entry without cancelling it. It is used from the callbacks, where the request
	 * has already answered.
	 */
	private void removeRequest(final Location l)
	{
		if(l == null || requestMap == null)
			return;
		requestMap.remove(l.location_id);
	}
	
	/**
	 * 取消所有task
	 */
	public void cancelAll()
	{
		// Cancels every stored request, then clears the map once after the loop, so entries are
		// never removed while the iterator is running.
		if(requestMap != null)
		{
			Iterator it = requestMap.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry entry = (Map.Entry) it.next();
				HttpRequest r = (HttpRequest) entry.getValue();
				if(r != null)
				{
					r.cancel();
				}
			}
			requestMap.clear();
		}
	}
	
	/**
	 * Receives the same Location that was passed in, with one of mVideos, mSpeakers, mBanners,
	 * mWorks or mCategorys filled.
	 */
	public interface LoadListener{
		public void onLoaded(Location l);
	}
	
}
