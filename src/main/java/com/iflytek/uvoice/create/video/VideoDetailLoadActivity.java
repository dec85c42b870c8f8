/*
 * Opens a template detail from a link. The id is read from the intent URI, and a detail request
 * starts while an EmptyPageView placeholder and a cancellable loading dialog are shown. The result
 * either forwards the template to VideoDetailActivity or shows an error, and every outcome of a
 * handled result finishes this activity. Cancelling dialog 1 cancels the request, and only results
 * from the current request are handled.
 */
package com.iflytek.uvoice.create.video;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.framework.http.BaseHttpResult;
import com.iflytek.framework.http.ResultCallback;
import com.iflytek.uvoice.helper.CacheForEverHelper;
import com.iflytek.uvoice.http.request.VideoTemplateDetailRequest;
import com.iflytek.uvoice.http.result.Video_template_detailResult;
import com.iflytek.uvoice.res.EmptyPageView;
import com.uvoice.peiyinsoftware.R;

/**
 * 根据链接中的 id 加载视频模板详情
 */
public class VideoDetailLoadActivity extends BaseTitleActivity implements ResultCallback {

	private String videoId;
	private VideoTemplateDetailRequest detailRequest;
	@Override
	protected ActivityController createController() {
		Uri data = getIntent().getData();
		if(data != null) {
			videoId = data.getQueryParameter("id");
			if(videoId == null) {
				String tag = data.getScheme() + "://";
				String s = data.toString();
				String queryString = tag + "query?" + s.substring(tag.length());
	            videoId = Uri.parse(queryString).getQueryParameter("id");
			}
		}
		
		Log.e("devuser", "id:" + videoId);
		
		if(StringUtils.isNotEmpty(videoId)) {
			requestDetail(videoId);
			return new EmptyPageView(this);
		}
		// Without an id, no controller is returned and no request is made.
		return null;
	}
	
	private void requestDetail(String videoId) {
        // Cancels any earlier request so only one is pending, and its result is the one onResult
        // matches.
        cancelRequest();
        detailRequest = new VideoTemplateDetailRequest(this, videoId); 
        detailRequest.setListener(this);
        detailRequest.start(this);
        // The last argument, 1, is the dialog id that onDialogCancelled checks.
        showLoadingDialog(-1, true, 1);
	}

	private void cancelRequest() {
        if(detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
	}
	
	
	
	@Override
	protected void onDialogCancelled(int dialogId) {
	    if(dialogId == 1) {
	        cancelRequest();
	    }
	}

	@Override
	protected int getTitleMode() {
		return 0;
	}

	@Override
	protected void onRightNavClick() {

	}

    @Override
    public void onResult(BaseHttpResult result, int cmd) {
        if (result == null) {
            return;
        }

        // Results from cancelled or replaced requests no longer match detailRequest and are
        // dropped.
        if (result.getHttpRequest() == detailRequest) {
            handleDetailResult(result, cmd);
        }
        
    }

    private void handleDetailResult(BaseHttpResult result, int cmd) {
        dismissLoadingDialog();
        // cmd 1 and 2 report a network failure and a timeout; any other value is treated as a
        // response and cast to Video_template_detailResult.
        if(cmd == 1) {
            showToastRes(R.string.network_exception_retry_later);
            finish();
        } else if (cmd == 2) {
            showToastRes(R.string.network_timeout);
            finish();
        } else {
            Video_template_detailResult dResult = (Video_template_detailResult) result;
            if(dResult.requestSuccess()) {
                if(dResult.template != null) {
                    // The template is cached under the id and passed on with needrequest false,
                    // which VideoDetailActivity hands to the controller it builds.
                    CacheForEverHelper.cacheVideoDetail(dResult, videoId);
                    Intent intent = new Intent(this, VideoDetailActivity.class);
                    intent.putExtra("video_template", dResult.template);
                    intent.putExtra("needrequest", false);
                    startActivityDefaultAnim(intent);
                    finish();
                } else {
                    finish();
                }
            } else {
                showToast(dResult.getMessage());
                finish();
            }
        }
        
    }

}
