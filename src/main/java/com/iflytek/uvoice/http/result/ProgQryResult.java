/*
 * Holds the prog list of a query, and size reports zero when the list is null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

public class ProgQryResult extends BaseResult {
    public ArrayList<Prog> progs;

    public int size(){
        return progs != null ? progs.size() : 0;
    }

}
