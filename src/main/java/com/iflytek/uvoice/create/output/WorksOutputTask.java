/*
 * Polls the server for one user work until its synthesis has finished, as a PayRetryTask capped at
 * five retries. buildRequest supplies the single-work query for workId and workType. checkResult
 * reads each reply and reports one of three states to the task's listener: finished, synthesis
 * error or still in progress. It returns true only when the work is finished.
 */
package com.iflytek.uvoice.create.output;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.helper.pay.PayRetryTask;
import com.iflytek.uvoice.http.request.user.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

public class WorksOutputTask extends PayRetryTask {
  public String workId;
  /**
   * This value is sent with the query, and the one-argument constructor sets it to 1.
   */
  public int workType;

  public WorksOutputTask(String workId){
    this(workId,1);
  }
  public WorksOutputTask(String workId,int workType){
    this.workId = workId;
    this.workType = workType;
    setMaxRetries(5);
  }

  @Override
  public AuthorizedRequest buildRequest() {
    return new UserWorksQrySingleRequest(this,workId,workType);
  }

  @Override
  public boolean checkResult(BaseResult result) {
    User_works_qry_singleResult outputResult = (User_works_qry_singleResult) result;

    // finished once synthesis succeeded and an audio url is available
    boolean isFinished = outputResult != null && outputResult.user_works != null
        && outputResult.user_works.synthSuccess()
        && StringUtil.isNotEmpty(outputResult.user_works.audio_url);

    if (isFinished) {
      if (listener != null){
        // A finished work is passed through onFailed together with the reply, and
        // PayOrderSuccessFragment reads the audio url from it in that callback.
        listener.onFailed(outputResult,this);
      }
    } else if(outputResult!=null && outputResult.user_works!=null && outputResult.user_works.synthError()){
      listener.onRetryDelay(0,outputResult.remaining_time,this);
    }else if (listener != null) {
      listener.onRetryCount(outputResult.percent,outputResult.remaining_time,this);
      listener.onRetryDelay(2,outputResult.remaining_time,this);
    }

    return isFinished;
  }
}
