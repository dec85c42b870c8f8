/*
 * Category bean with id, name, image URL and related channel number and name, filled field by
 * field or from a fastjson JSONObject. Keys that are missing leave the defaults: category_name
 * starts as an empty string and prog_no as 0. Location.containAllCategory checks category_id
 * against MORE_ID.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;

import java.io.Serializable;

public class Category implements Serializable{
    /**
     * Location.containAllCategory uses this id to find the special category.
     */
    public static final String MORE_ID = "1";
    public String category_id; /**< 分类ID。 */
    public String category_name = ""; /**< 分类名称。 */
    public String img_url; /**< 图片URL地址。 */
    public int prog_no; /**< 频道ID  */
    public String prog_name; /**< 频道名称  */

    public Category(){

    }

    public Category(JSONObject obj){
        if(obj.containsKey("category_id")){
            category_id = obj.getString("category_id");
        }
        if(obj.containsKey("category_name")){
            category_name = obj.getString("category_name");
        }
        if(obj.containsKey("img_url")){
            img_url = obj.getString("img_url");
        }
        if(obj.containsKey("prog_no")){
            // The value is read as text and converted by NumberUtils.
            prog_no = NumberUtils.parseInt(obj.getString("prog_no"));
        }

        if(obj.containsKey("prog_name")){
            prog_name = obj.getString("prog_name");
        }
    }

    public String getCategory_name() {
        // JSON can still set the name to null, so the getter turns null back into an empty string
        // for display code.
        return category_name == null? "" : category_name;
    }

    @Override
    public String toString() {
        return "Category{" +
                "category_id='" + category_id + '\'' +
                ", category_name='" + category_name + '\'' +
                ", img_url='" + img_url + '\'' +
                ", prog_no=" + prog_no +
                ", prog_name='" + prog_name + '\'' +
                '}' + '\n';
    }
}
