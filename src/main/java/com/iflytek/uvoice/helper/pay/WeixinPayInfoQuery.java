/*
 * Polls for Weixin pay info as a PayRetryTask, with one AppWeixinPryInfoRequest per attempt built
 * from orderId and appType, both set before start. A result is accepted only when its request
 * succeeded and isValid holds. The accepted result then goes to the inherited listener's onFailed,
 * which PrepayFlow passes on as onPrepaySuccess.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.http.AuthorizedRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.http.request.pay.AppWeixinPryInfoRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;

public class WeixinPayInfoQuery extends PayRetryTask
{
    public String orderId;
    public int appType;
    
    @Override
    public AuthorizedRequest buildRequest()
    {
        return new AppWeixinPryInfoRequest(this, orderId, appType);
    }

    @Override
    public boolean checkResult(BaseResult result)
    {
        App_weixin_pry_infoResult infoResult = (App_weixin_pry_infoResult) result;
        boolean valid = infoResult != null
                && infoResult.requestSuccess() && infoResult.isValid();
        if (valid && listener != null)
        {
            listener.onFailed(result, this);
        }
        return valid;
    }

}
