/*
 * Banner data bean, filled either field by field or from a fastjson JSONObject. The JSON
 * constructor copies each string field only when its key is present, so missing keys leave the
 * field null. The labels field is taken from its JSON text and parsed into Label objects by
 * JsonUtils.parseList. getFirstLable returns the first label, and toString prints every field
 * except labels.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.json.JsonUtils;
import com.iflytek.common.util.ListUtils;

import java.io.Serializable;
import java.util.List;

public class Banner implements Serializable {
    public String banner_id;  /**< banner id。 */
    public String banner_name; /**< banner名称。*/
    public String banner_type; /**< banner类型。 */
    public String banner_title; /**< banner标题。 */
    public String banner_text; /**< banner文字描述。 */
    public String img_url; /**< 图片地址。 */
    public String audio_url; /**< 音频文件地址。 */
    public String mv_url; /**< 视频文件地址。 */
    public String link_url; /**< 链接地址。 */
    public String ext_field; /**< 扩展字段。 */
    public List<Label> labels; /**< 小标签列表。 */


    /**
     * These are ints while banner_type is held as a String, so comparing the two needs a
     * conversion.
     */
    public final static int TYPE_H5 = 1;
    public final static int TYPE_WORKS = 2;
    public final static int TYPE_ANCHOR = 3;
    public final static int TYPE_H5_DIY = 4;

    public Banner(){}

    /**
     * obj must not be null, since every step calls obj.containsKey.
     */
    public Banner(JSONObject obj){
        if (obj.containsKey("banner_id")){
            banner_id = obj.getString("banner_id");
        }
        if (obj.containsKey("banner_name")){
            banner_name = obj.getString("banner_name");
        }
        if (obj.containsKey("banner_type")){
            banner_type = obj.getString("banner_type");
        }
        if (obj.containsKey("banner_title")){
            banner_title = obj.getString("banner_title");
        }
        if (obj.containsKey("banner_text")){
            banner_text = obj.getString("banner_text");
        }
        if (obj.containsKey("img_url")){
            img_url = obj.getString("img_url");
        }
        if (obj.containsKey("audio_url")){
            audio_url = obj.getString("audio_url");
        }
        if (obj.containsKey("mv_url")){
            mv_url = obj.getString("mv_url");
        }
        if (obj.containsKey("link_url")){
            link_url = obj.getString("link_url");
        }
        if (obj.containsKey("ext_field")){
            ext_field = obj.getString("ext_field");
        }
        if (obj.containsKey("labels")){
            // The labels value is read back as JSON text and then parsed, so it must describe a
            // list of Label objects.
            labels = JsonUtils.parseList(obj.getString("labels"), Label.class);
        }
    }

    public Label getFirstLable(){
        // Delegates to ListUtils.get at index 0, so the result for a null or empty labels list
        // depends on that helper.
        return ListUtils.get(labels, 0);
    }

    @Override
    public String toString() {
        // labels is left out, and the text ends with a newline so that several banners print one
        // per line.
        return "Banner{" +
                "banner_id='" + banner_id + '\'' +
                ", banner_name='" + banner_name + '\'' +
                ", banner_type='" + banner_type + '\'' +
                ", banner_title='" + banner_title + '\'' +
                ", banner_text='" + banner_text + '\'' +
                ", img_url='" + img_url + '\'' +
                ", audio_url='" + audio_url + '\'' +
                ", mv_url='" + mv_url + '\'' +
                ", link_url='" + link_url + '\'' +
                ", ext_field='" + ext_field + '\'' +
                '}' + '\n';
    }
}
