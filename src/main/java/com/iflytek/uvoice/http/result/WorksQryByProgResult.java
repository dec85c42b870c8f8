/*
 * Reply carrying a list of Works in works, with no parser of its own.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Works;
import java.util.ArrayList;
import com.iflytek.domain.http.BaseResult;

public class WorksQryByProgResult extends BaseResult {
    public ArrayList<Works> works;
}
