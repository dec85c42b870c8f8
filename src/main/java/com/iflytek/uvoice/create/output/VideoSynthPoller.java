/*
 * Polls the video-works detail request until the video is synthesized and has a URL, reporting the
 * synth status and remaining duration of each unfinished poll to the listener.
 */
package com.iflytek.uvoice.create.output;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.http.request.VideoWorksDetailRequest;
import com.iflytek.uvoice.http.result.VideoWorksDetailResult;

public class VideoSynthPoller extends PayRetryTask {

    public String worksId;

    /**
     * 创建视频轮询任务.
     */
    public VideoSynthPoller(String worksId, long delay) {
        this.worksId = worksId;
        // Integer.MAX_VALUE retries leaves no practical cap, so polling ends only on a finished
        // result or when stopped.
        this.setMaxRetries(Integer.MAX_VALUE);
        this.setRetryDelay(delay);
    }

    @Override
    public AuthorizedRequest buildRequest() {
        return new VideoWorksDetailRequest(this, worksId);
    }

    @Override
    public boolean checkResult(BaseResult result) {
        VideoWorksDetailResult re = (VideoWorksDetailResult) result;
        // A finished result needs a non-null result and works, synth success and a non-empty video
        // URL. It goes out through onFailed, which WorksExporter treats as the end of polling;
        // unfinished results go to onRetryCount.
        boolean isFinished = (re != null && re.works != null && re.works.isSynthSuccess() && StringUtils.isNotEmpty(re.works.getVidioUrl()));
        if(isFinished){
            if(listener != null)
                listener.onFailed(re, this);
        }else{
            if(listener != null && re != null && re.works != null)
                listener.onRetryCount(re.works.synth_status, re.works.synth_duration_left, this);
        }
        return isFinished;
	}
}
