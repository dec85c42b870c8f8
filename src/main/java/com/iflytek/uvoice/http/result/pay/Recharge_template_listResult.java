/*
 * Holds the recharge templates of one response. size overrides the base class and treats a null
 * list as empty.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.RechargeTemplate;
import com.iflytek.domain.http.BasePagePostResult;

import java.util.ArrayList;

public class Recharge_template_listResult extends BasePagePostResult {
    public ArrayList<RechargeTemplate> rechargeTemplates;

    @Override
    public int size(){
        return rechargeTemplates != null ? rechargeTemplates.size():0;
    }


}
