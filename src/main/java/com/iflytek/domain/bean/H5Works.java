/*
 * H5 work, extending BaseWorks with its id, name, creation time, preview and share URLs, review
 * status, audio URL, subtitle and thumbnail. It overrides getWorksId, getWorksName and getType. It
 * also builds poster and QR-code file paths in the camera directory. Those getters carry
 * @JSONField(serialize = false) so fastjson does not write them as properties. getIDataMap
 * flattens the main fields into a string map.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.system.StorageDirs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class H5Works extends BaseWorks {
    public String id;  /**< 作品ID。 */
    public String works_name; /**< 作品名称。 */
    public long create_at; /**< 作品创建时间。 */
    public String works_url; /**< 作品预览地址。 */
    public String share_url; /**< 分享详情页地址。 */

    /**
     * Defaults to 0, which equals STATUS_CHECK_NOTPASS. The status codes are not in workflow
     * order.
     */
    public int status_at; /**< 审核状态。 */

    public final static int STATUS_CHECK_NOTPASS = 0;//审核不通过
    public final static int STATUS_REPORT_NOCHECK = 4;//举报未审核
    public final static int STATUS_CHECK_PASS = 1 ;//审核通过
    public final static int STATUS_PAID_CHECK_NOSTART = 2;//审核未开始
    public final static int STATUS_OFFLINE = 3;//已下线

    public boolean mSelectDelete;

    public String audio_url;  /**< 音频地址。 */

    public String subtitle;

    public String thumb_url;

    @Override
    public String getWorksId() {
        return id;
    }

    @Override
    public String getWorksName(){
        return works_name;
    }

    @JSONField(serialize = false)
    public File getGallerySavePosterFile() {
        // The name is works_name, then create_at, then a suffix. For example, "a" and 123 give
        // "a123poster.jpg", and a null name gives "null123poster.jpg".
        return new File(StorageDirs.getInstance().getCameraDir(), works_name + create_at + "poster.jpg");
    }

    @JSONField(serialize = false)
    public File getGallerySaveQRCodeFile() {
        return new File(StorageDirs.getInstance().getCameraDir(), works_name + create_at + "qrCode.jpg");
    }

    public Map<String, String> getIDataMap(){
        Map<String, String> map = new HashMap<>();
        map.put("", id);
        // Numbers are turned into text with String.valueOf, while null string fields are stored as
        // null values.
        map.put("status_at", String.valueOf(status_at));
        map.put("works_url", works_url);
        map.put("create_at", String.valueOf(create_at));
        map.put("share_url", share_url);
        map.put("works_name", works_name);
        map.put("subtitle", subtitle);
        return map;
    }

    @Override
    public int getType() {
        return TYPE_H5;
    }
}
