/*
 * Carries the payment info for an in-app payment and reports it usable only when the info object
 * exists and both prepay_id and partner_id are non-empty per StringUtils.isNotEmpty.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.http.BaseResult;

public class App_weixin_pry_infoResult extends BaseResult {
    public AppWeiXinPayInfo appWeiXinPayInfo;

    public boolean isValid(){
        return appWeiXinPayInfo != null
                && StringUtils.isNotEmpty(appWeiXinPayInfo.prepay_id)
                && StringUtils.isNotEmpty(appWeiXinPayInfo.partner_id)
                ;
    }
}
