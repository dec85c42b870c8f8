/*
 * Fetches one speaker list for a mode. Successful mode 1 and mode 2 results are cached in
 * CacheForEverHelper, and then the result and return code go to the listener.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.http.request.SpeakerListRequest;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

public class SpeakersCategoryLoader implements ResultCallback{
	
	public interface ResultListener {
		void onResult(SpeakersQryByCategResult result, int retCode);
	}

	private SpeakerListRequest request = null;
	private ResultListener listener;
	private int mode;
	public SpeakersCategoryLoader(ResultListener listener){
		this.listener = listener;
	}
	public void load(Context context, int mode){
		// Dropping the old request first means only the latest load can reach onResult.
		cancelRequest();
		this.mode = mode;
		request = new SpeakerListRequest(0, 20, this, null, mode, 1, 0, mode==1? 1: 0, mode);
		request.start(context);
	}
	
	public void cancelRequest(){
		if( request != null){
			request.cancel();
			request = null;
		}
	}
	@Override
	public void onResult(BaseHttpResult result, int retCode) {
		if(result == null){
			return;
		}
		
		// Results from cancelled or superseded requests fail this identity check and are ignored.
		if(result.getHttpRequest() == request) {
			SpeakersQryByCategResult rst = (SpeakersQryByCategResult)result;
			if (retCode == 0 && rst.requestSuccess()) {
				if(1 == mode){
					CacheForEverHelper.cacheVirtualAnchorList(rst);
				}else if(2 == mode){
					CacheForEverHelper.cacheRealAnchorList(rst);
				}
			}
			// The listener is also called on failure, so it must check retCode and requestSuccess
			// itself.
			if(null != listener){
				listener.onResult(rst, retCode);
			}

		}
	}
}
