/*
 * Wraps a list of SharingContent items from a config response. size treats a null list as empty
 * and add creates the list on first use, so callers need no null check before either.
 */
package com.iflytek.uvoice.http.result.config;

import com.iflytek.domain.bean.SharingContent;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

public class App_cfg_sharingResult extends BaseResult {
    public ArrayList<SharingContent> sharingContents ;

    public int size(){
        return sharingContents != null ? sharingContents.size():0;
    }
    public void add(SharingContent content){
        if(sharingContents == null){
            sharingContents = new ArrayList<SharingContent>();
        }
        sharingContents.add(content);
    }
}
