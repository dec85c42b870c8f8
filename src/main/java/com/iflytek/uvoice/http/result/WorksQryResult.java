/*
 * Reply carrying a single Works item in works.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import com.iflytek.domain.http.BaseResult;

public class WorksQryResult extends BaseResult {
    public Works works;
}
