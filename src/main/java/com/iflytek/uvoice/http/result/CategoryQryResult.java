/*
 * Holds category items with access that tolerates null. size counts a missing list as zero. get
 * returns null for any index outside 0..size-1. addList appends a non-null list into a list that
 * is created on first use.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;

/**
 * desc   : 查询配音分类条目返回
 */
public class CategoryQryResult extends BaseResult {
    public ArrayList<Category> categories;

    public int size(){
        return categories != null ? categories.size() : 0;
    }

    public Category get(int position){
        if(categories == null || position < 0 || position >= categories.size()){
            return null;
        }
        return categories.get(position);
    }

    public void addList(ArrayList<Category> list){
        if(list == null){
            return;
        }
        if(categories == null){
            categories = new ArrayList<>();
        }
        categories.addAll(list);
    }
}
