/*
 * One H5 template as the server lists it. It is Serializable so the list fragment can put it in an
 * Intent extra.
 */
package com.iflytek.uvoice.create.diyh5.template;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * H5模板
 */
public class H5TemplateInfo implements Serializable {
    public String template_id;   /**< 模板ID。 */
    public String template_name; /**< 模板名称。 */
    public String thumb_url;     /**< 缩略图。 */
    public String template_url;  /**< 模板预览页地址。 */
    public String works_id;      /**< 示例作品ID。 */
    public String works_name;    /**< 示例作品名称。 */
    public String template_data; /**< 模板数据（JSON），预览时下发给页面。 */

    /**
     * Returns a new two-entry map of the template id and name; a null field is stored as a null
     * value, which HashMap allows.
     */
    public Map<String, String> getIDataMap() {
        Map<String, String> map = new HashMap<>();
        map.put("template_id", template_id);
        map.put("template_name", template_name);
        return map;
    }
}
