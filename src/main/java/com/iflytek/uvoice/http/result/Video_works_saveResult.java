/*
 * Reply carrying the id of a saved video work in works_id.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;

public class Video_works_saveResult extends BaseResult {
    public String works_id;
}
