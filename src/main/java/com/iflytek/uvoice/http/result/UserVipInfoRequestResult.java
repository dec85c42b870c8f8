/*
 * Carries the user's VIP status code and VipUser record. ResponseParser fills both from the
 * response text; if the base parser throws IllegalAccessException or InstantiationException it
 * returns a new instance, so vipStatus is 0 and vipUser null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.VipUser;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.http.BaseResultParser;

import java.io.IOException;

public class UserVipInfoRequestResult extends BaseResult {
    public int vipStatus;
    public VipUser vipUser;

    public static class ResponseParser extends BaseResultParser {

        @Override
        public BaseResult parse(String content) throws IOException {
            try {
                return parser(content, UserVipInfoRequestResult.class);
            } catch (IllegalAccessException e) {
                return new UserVipInfoRequestResult();
            } catch (InstantiationException e) {
                return new UserVipInfoRequestResult();
            }
        }
    }
}
