/*
 * Holds the categories of a query and can group them by their prog_name.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Category;
import com.iflytek.domain.http.BaseResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryQryByProgResult extends BaseResult {
    public ArrayList<Category> categories=new ArrayList<>();

    public int categorySize() {
        return categories != null ? categories.size() : 0;
    }

    /**
     * Groups the non-null categories into lists keyed by prog_name. LinkedHashMap keeps the keys
     * in the order they first appear, and each list keeps the original order. For example, A1, B1,
     * A2 gives {A:[A1,A2], B:[B1]}. With no categories it returns null, not an empty map, and a
     * null prog_name works as a normal key.
     */
    public Map<String ,List<Category>> getCategoryMap(){
        if (categorySize()>0){
            Map<String ,List<Category>> result=new LinkedHashMap<>();
            for (Category category : this.categories) {
                if (category==null){
                    continue;
                }
                if (result.containsKey(category.prog_name)){
                    //包含了，就添加到list里面去
                    result.get(category.prog_name).add(category);
                }else{
                    List<Category> progs=new ArrayList<>();
                    progs.add(category);
                    result.put(category.prog_name,progs);
                }
            }
            return result;
        }
        return null;
    }
}
