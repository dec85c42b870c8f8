/*
 * Describes a video template: its media URLs, default speaker and music, labels and materials,
 * plus local paths for the material package and its unpacked files. Its helpers give a null-safe
 * material count and a formatted duration.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频模板；video_duration单位秒
 */
public class VideoTemplate implements Serializable {
    public String id;
    public String name;
    public String description;
    public String template_type;
    public String thumb_url;
    public String video_url;
    public int video_duration;
    public String resolution;
    public String material_package_url;
    public String bgmusic_id;
    public String speaker_no;
    public String speaker_name;
    public String price_desc;
    public String price_desc_prediscount;
    public int used_times;
    public String watermark_type;
    public List<Label> labels;
    public List<Material> materials;
    /**
     * 与其他素材同源的素材
     */
    public ArrayList<Material> mSameMaterials;
    /**
     * 素材包解压目录
     */
    public String mMaterialFilePath;
    /**
     * 素材包zip文件
     */
    public String mMaterialZipFilePath;

    /**
     * A null materials list counts as 0, so callers need no null check.
     */
    public int materialsSize() {
        return materials != null ? materials.size() : 0;
    }

    /**
     * 时长，格式 mm:ss
     */
    public String getDurationStr() {
        // Minutes are not capped at 59: 75 seconds gives "01:15" and 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", video_duration / 60, video_duration % 60);
    }
}
