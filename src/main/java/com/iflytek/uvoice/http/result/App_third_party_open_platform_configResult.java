/*
 * Holds the WeChat app id, partner id and pay sign key returned by the server. isValid reports
 * true only when all three are non-empty.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.http.BaseResult;

public class App_third_party_open_platform_configResult extends BaseResult {
    public String weixin_app_id;
    public String weixin_partner_id;
    public String weixin_pay_signkey;

    public boolean isValid(){
        if(StringUtils.isNotEmpty(weixin_app_id) && StringUtils.isNotEmpty(weixin_partner_id) && StringUtils.isNotEmpty(weixin_pay_signkey)){
            return true;
        }else{
            return false;
        }
    }
}
