/*
 * Holds the brandings of a query. The list starts empty, and brandingSize returns zero if the list
 * was set to null.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Branding;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

public class BrandingQryByProgResult extends BaseResult {
    public ArrayList<Branding> brandings=new ArrayList<>();

    public int brandingSize() {
        return brandings != null ? brandings.size() : 0;
    }

}
