/*
 * Base for share dialogs whose content comes from a sharing config kept per content type. The
 * constructor reads any stored copy of that config and at once starts a silent request for a fresh
 * one. Each share method picks a config entry by its sharing model and hands it to a subclass
 * hook. If nothing is cached, it re-requests the config behind a loading dialog instead. onResult
 * then fills the cache, falling back to createDefaultContent on a failed or empty reply, and
 * dispatchShare replays the tapped target.
 */
package com.iflytek.uvoice.share;

import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.DialogCallback;
import com.iflytek.domain.bean.SharingContent;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.config.AppCfgSharingRequest;
import com.iflytek.uvoice.http.result.config.App_cfg_sharingResult;
import com.uvoice.peiyinsoftware.R;

/**
 * 公共分享对话框
 */
public abstract class ShareDialog extends BaseShareDialog implements  DialogInterface.OnCancelListener,ResultCallback{
	protected App_cfg_sharingResult cachedResult;
	protected DialogCallback loadingDialog;

	private AppCfgSharingRequest configRequest;
	private boolean showLoading;
	
	protected String shareTitle; //分享标题 
	private String shareText;
    protected String shareQuery;
    
    protected String contentId;
	protected int contentType;

    public ShareDialog(Context context,String shareSource,String shareTitle, String shareText, String fromPage, int fromType ,int contentType) {
        super(context,shareSource);
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.contentId = fromPage;
        this.contentType = fromType ;
        
        // This passes the constructor's last argument, which shadows the field. With fromType 3
        // and contentType 7, the cache and the request use 3 while shareQuery carries
        // content_type=7.
        initShareData(contentType);
    }
    
    private void initShareData(int shareType){
    	cachedResult = CacheForEverHelper.getSharingConfig(this.contentType);
		// For example, shareType 7 and contentId "42" give "?content_type=7&id=42", which is
		// appended to every entry's link_url.
		shareQuery = "?content_type=" + shareType + "&id="+contentId;
		
		requestConfig(false);
    }
    
    private void requestConfig(boolean showLoading) {
		// Only one request is live at a time. The earlier one is cancelled and dropped, so a late
		// reply from it fails the identity check in onResult.
		cancelRequest();
		configRequest = new AppCfgSharingRequest(this,contentType);
		configRequest.start(getContext());
		// False marks the silent prefetch; true marks a request the user started by tapping with
		// an empty cache. onResult and dispatchShare both read this flag.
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
	
	private boolean hasCachedResult(){
		// An empty result counts as no cache, which makes the share methods request again.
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
		// Loading dialogs here are always shown with duration 0, so cancelling one also drops the
		// pending request.
		if (d.getDuration() == 0) {
			cancelRequest();
		}
	}
	
	@Override
    public void onShareSuccess(int fromTypy) {
        // hide(), unlike dismiss(), does not fire onDismiss, so the ShareHelper is not released.
        hide();
        showToast(R.string.share_success);
    }

    @Override
    public void onShareFailed(int fromType) {
    	showToast(R.string.share_failed);
    }

	@Override
	public void onResult(BaseHttpResult result, int code) {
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
					// A non-empty cached copy stays in use for this dialog. The fresh reply is
					// still written to storage below.
					if(!hasCachedResult()){
						cachedResult = tempResult;
					}
					
					dispatchShare();
					if(configRequest != null){
						// Stored under the request's content type, the same key the constructor
						// reads from.
						CacheForEverHelper.cacheSharingConfig(tempResult, configRequest.contentType);
					}
				}else{
					// On a failed or empty reply with nothing cached, one default entry is
					// created. findContent then returns it for every model through its first-entry
					// fallback.
					if(!hasCachedResult()){
						SharingContent sc = createDefaultContent();
						cachedResult = new App_cfg_sharingResult();
						cachedResult.add(sc);
					}
					dispatchShare();
				}
			}
		}
	}
	
	private void dispatchShare(){
		// Replays only after a user-started request; the silent prefetch just fills the cache.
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
	
	/**
	 * Returns an entry with no fields set; VideoShareDialog overrides it with a default text and
	 * link.
	 */
	protected SharingContent createDefaultContent(){
		return new SharingContent();
	}
	protected String getShareTitle(SharingContent sc){
		return shareTitle;
	}
	
	/**
	 * Returns the entry whose sharing_model matches. Otherwise it returns the first entry, or null
	 * when the list is empty. Callers pass 1 for shareWeixin, 2 for shareWeixinCircle, 3 for
	 * shareQq, 4 for shareQzone and 5 for shareSina, and they check cachedResult before calling.
	 */
	private SharingContent findContent(int model){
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
	public void shareSina() {
		if(shareHelper == null){
			return;
		}
		
		if(hasCachedResult()){
			SharingContent sc = findContent(5);
			if(sc != null){
				shareSinaContent(sc);
			}
		}else{
			requestConfig(true);
		}
	}

	@Override
	public void shareWeixin() {
		if(shareHelper == null){
			return;
		}
		
		if(hasCachedResult()){
			SharingContent sc = findContent(1);
			if(sc != null){
				shareWeixinContent(sc);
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
				shareWeixinCircleContent(sc);
			}
		}else{
			requestConfig(true);
		}
	}

	abstract void shareSinaContent(SharingContent sc);
	abstract void shareWeixinContent(SharingContent sc);
	abstract void shareWeixinCircleContent(SharingContent sc);

	@Override
	public void shareQq() {
		if(shareHelper == null){
			return;
		}
		
		if(hasCachedResult()){
			SharingContent sc = findContent(3);
			if(sc != null){
				shareQqContent(sc);
			}
		}else{
			requestConfig(true);
		}
	}

	public void shareQqContent(SharingContent sc) {
		String text = "";
		// A caller-supplied shareText takes precedence over the entry's text.
		if(StringUtils.isNotEmpty(shareText)){
			text = shareText;
		}else{
			text = sc.text;
		}
		
		shareHelper.shareWapToQQ(getShareTitle(sc), shareSource, sc.link_url  + shareQuery,
				text, this);
	}

	@Override
	public void shareQzone() {
		if(shareHelper == null){
			return;
		}
		
		// Here only a null cache triggers a request. An empty one reaches findContent, which
		// returns null, and nothing is shared.
		if(cachedResult != null){
			SharingContent sc = findContent(4);
			if(sc != null){
				shareQzoneContent(sc);
			}
		}else{
			requestConfig(true);
		}
	}

	public void shareQzoneContent(SharingContent sc) {
		String text = "";
		if(StringUtils.isNotEmpty(shareText)){
			text = shareText;
		}else{
			text = sc.text;
		}
		shareHelper.shareToQzone(getShareTitle(sc), shareSource, sc.link_url  + shareQuery, text, this);
	}
}
