/*
 * Reply carrying the temporary works id returned when a synthesis is added.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;

public class Works_synth_addResult extends BaseResult {
    public String temp_works_id;
}
