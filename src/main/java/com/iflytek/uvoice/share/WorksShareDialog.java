/*
 * Share dialog for one BaseWorks item, with its own config cache, request and loading dialog
 * rather than ShareDialog's. The works type picks the content type: 1 for type 1 and 2 for any
 * other. The works id goes into shareQuery. Each target picks a config entry by sharing model and
 * calls ShareHelper directly with the works image, audio URL or name. With nothing cached it
 * re-requests behind a loading dialog. onResult then fills the cache and replays the tapped
 * target.
 */
package com.iflytek.uvoice.share;

import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.config.AppCfgSharingRequest;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.uvoice.peiyinsoftware.R;

public class WorksShareDialog extends BaseShareDialog implements  DialogInterface.OnCancelListener,ResultCallback{
	private App_cfg_sharingResult cachedResult;
	protected DialogCallback loadingDialog;

	private AppCfgSharingRequest configRequest;
	private boolean showLoading;
	
    private String shareQuery;
    
	private BaseWorks works;

    public WorksShareDialog(Context context, BaseWorks works) {
        // The works image URL is passed as shareSource, so the helper is built with it.
        super(context, works.getImgUrl());
        this.works = works;
        loadShareConfig();
    }
    
    private void loadShareConfig(){
    	// For example, type 3 with works id 9 gives content type 2 and "?content_type=2&id=9".
    	if(works.getType() == 1){
    		cachedResult = CacheForEverHelper.getSharingConfig(1);	
    		shareQuery = "?content_type=1&id="+works.getWorksId();
    	}else{
    		cachedResult = CacheForEverHelper.getSharingConfig(2);
    		shareQuery = "?content_type=2&id="+works.getWorksId();
    	}
    	
    	requestConfig(false);
    }
    
    private void requestConfig(boolean showLoading) {
    	// Repeats the type rule from loadShareConfig, so the cache lookup, the request and the
    	// stored copy all use the same content type.
    	int contentType = 1;
    	if(works.getType() == 1){
    		contentType = 1;
    	}else{
    		contentType = 2;
    	}
    	
		// Cancelling first leaves only the newest request for onResult to match.
		cancelRequest();
		
		configRequest = new AppCfgSharingRequest(this,contentType);
		configRequest.start(getContext());
		this.showLoading = showLoading;
		if(showLoading){
			showLoadingDialog(true,0);
		}
	}

	private void cancelRequest(){
		if(configRequest != null){
			configRequest.cancel();
			configRequest = null;
		}
	}
	
	@Override
	public void shareSina() {
		if(shareHelper == null){
			return;
		}
		
		if(hasCachedResult()){
			SharingContent sc = findContent(5);
			if(sc != null){
				// Sends an empty second argument and uses the entry's text as the body.
				shareHelper.shareWebpageToWeibo(getShareTitle(sc), "", sc.text,
						sc.link_url + shareQuery , this);
			}
		}else{
			requestConfig(true);
		}
	}
	
	private String getShareTitle(SharingContent sc){
		// The config title wins. A null or empty title falls back to the works name.
		return StringUtils.isNotEmpty(sc.title) ? sc.title:works.getWorksName();
	}
	
	private SharingContent findContent(int model){
		// Returns the entry with a matching model, else the first entry, else null. Callers check
		// cachedResult before calling.
		for(SharingContent sc : cachedResult.sharingContents){
			if(model == sc.sharing_model){
				return sc;
			}
		}
		
		if(cachedResult.size() > 0){
			return cachedResult.sharingContents.get(0);
		}
		
		return  null;
	}

	@Override
	public void shareWeixin() {
		if(shareHelper == null){
			return;
		}
		//audioUrl
		if(hasCachedResult()){
			SharingContent sc = findContent(1);
			if(sc != null){
				// Sends the works audio URL together with the page link.
				shareHelper.shareUrlToWxFriend(getShareTitle(sc), "", works.getAudioUrl(),
						sc.link_url + shareQuery, this);
			}
		}else{
			requestConfig(true);
		}
	}
	
	@Override
	public void shareWeixinCircle() {
		if(shareHelper == null){
			return;
		}
		
		if(hasCachedResult()){
			SharingContent sc = findContent(2);
			if(sc != null){
				shareHelper.shareUrlToWxCircle(getShareTitle(sc), "", works.getAudioUrl(), sc.link_url
						+ shareQuery, this);
			}
		}else{
			requestConfig(true);
		}
	}

	@Override
	public void shareQq() {
		if(shareHelper == null){
			return;
		}
		
		if(hasCachedResult()){
			SharingContent sc = findContent(3);
			if(sc != null){
				shareHelper.shareWapToQQ(getShareTitle(sc), works.getImgUrl(),
						sc.link_url + shareQuery, sc.text, this);
			}
		}else{
			requestConfig(true);
		}
	}

	@Override
	public void shareQzone() {
		if(shareHelper == null){
			return;
		}
		
		// Only a null cache triggers a request. An empty cache makes findContent return null, and
		// nothing is shared.
		if(cachedResult != null){
			SharingContent sc = findContent(4);
			if(sc != null){
				shareHelper.shareToQzone(getShareTitle(sc), works.getImgUrl(), sc.link_url+shareQuery, sc.text, this);
			}
		}else{
			requestConfig(true);
		}
	}

	@Override
    public void onShareSuccess(int fromTypy) {
        // hide() does not fire onDismiss, so the ShareHelper stays usable for another share.
        hide();
        showToast(R.string.share_success);
    }

    @Override
    public void onShareFailed(int fromType) {
    	showToast(R.string.share_failed);
    }

	@Override
	public void onResult(BaseHttpResult result, int code) {
		// Replies from cancelled or replaced requests fail this identity check and are ignored.
		if(result.getHttpRequest() == configRequest){
			dismissLoadingDialog();
			if(code == 1){
				//网络异常，请稍后重试
				if(showLoading){
					showToast(R.string.network_exception_retry_later);
				}
			}else if(code == 2){
				//请求超时，请重试
				if(showLoading){
					showToast(R.string.network_timeout);
				}
			}else{
				App_cfg_sharingResult tempResult = (App_cfg_sharingResult)result;
				if(tempResult.requestSuccess() && tempResult.size()>0){
					// A non-empty cached copy stays in use. The fresh reply is only written to
					// storage below.
					if(!hasCachedResult()){
						cachedResult = tempResult;
					}
					
					dispatchShare();
					if(configRequest != null){
						CacheForEverHelper.cacheSharingConfig(tempResult, configRequest.contentType);
					}
				}else{
					// The default entry has the formatted app text and the default link.
					// findContent's first-entry fallback returns it for every model.
					if(!hasCachedResult()){
						SharingContent sc = new SharingContent();
						sc.text = String.format(getContext().getString(R.string.share_default_text), getContext().getString(R.string.app_name));
						sc.link_url = getContext().getString(R.string.share_default_linkurl);
						
						cachedResult = new App_cfg_sharingResult();
						cachedResult.add(sc);
					}
					dispatchShare();
				}
			}
		}
	}
	
	private void dispatchShare(){
		// Replays the tapped target only after a user-started request. The silent prefetch just
		// fills the cache.
		if(showLoading){
			if(selectedItem == null){
				return;
			}
			
			switch(selectedItem.type){
			case 2:
				shareWeixin();
				break;
			case 3:
				shareWeixinCircle();
				break;
			case 4:
				shareQq();
				break;
			case 5:
				shareQzone();
				break;
			case 1:
				shareSina();
				break;
			
			}
		}
	}
	
	private boolean hasCachedResult(){
		return cachedResult != null && cachedResult.size() > 0;
	}
	
	protected void showLoadingDialog(boolean cancelable, int duration) {
		dismissLoadingDialog();
		loadingDialog = new DialogCallback(getContext());
		loadingDialog.setDuration(duration);
		loadingDialog.setCancelable(cancelable);
        loadingDialog.setOnCancelListener(this);
		loadingDialog.show();
	}
	
	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		DialogCallback d = (DialogCallback) dialog;
		// The loading dialog is always shown with duration 0, so cancelling it drops the pending
		// request and the tapped share is not replayed.
		if (d.getDuration() == 0) {
			cancelRequest();
		}
	}
}
