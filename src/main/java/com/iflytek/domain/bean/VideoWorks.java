/*
 * Represents a video work and maps its id, name, thumbnail and video URL onto BaseWorks, returning
 * TYPE_VIDEO. Predicates test synth_status for not started, synthesizing and success.
 * getMaterialText gathers the text materials into one string.
 */
package com.iflytek.domain.bean;

import java.util.List;

/**
 * 视频作品；synth_status：0 未开始，1 合成中，2 合成成功，3 合成失败
 */
public class VideoWorks extends BaseWorks {
    public String id;
    public String name;
    public String description;
    public String template_id;
    public String thumb_url;
    public String video_url;
    public int synth_status;
    /** 预计剩余合成时长 */
    public int synth_duration_left;
    public String sensitive_words;
    public int sensitive_level;
    public List<SaveMaterial> materials;
    /**
     * 本地保存的视频文件
     */
    public String mLocalPath;

    @Override
    public int getType() {
        return TYPE_VIDEO;
    }

    @Override
    public String getWorksId() {
        return id;
    }

    @Override
    public String getWorksName() {
        return name;
    }

    @Override
    public String getImgUrl() {
        return thumb_url;
    }

    @Override
    public String getVidioUrl() {
        return video_url;
    }

    public boolean isSynthNoStart() {
        return synth_status == 0;
    }

    public boolean isSynthing() {
        return synth_status == 1;
    }

    public boolean isSynthSuccess() {
        return synth_status == 2;
    }

    /**
     * 作品里文本素材的内容，按顺序以换行连接
     */
    public String getMaterialText() {
        // Skips null entries, non-text types and a null destinate. Newlines go only between
        // pieces, so texts "a" and "b" give "a\nb", and a work with no text materials gives an
        // empty string.
        StringBuilder builder = new StringBuilder();
        if (materials != null) {
            for (SaveMaterial material : materials) {
                if (material != null && material.type == Material.TYPE_TEXT && material.destinate != null) {
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append(material.destinate);
                }
            }
        }
        return builder.toString();
    }
}
