/*
 * Represents a sample work and maps its fields onto the BaseWorks getters, returning TYPE_SAMPLE.
 * Besides a single speaker, it can hold a speaker group and text portions. Their counts are
 * null-safe, and the speaker count decides whether the work has several speakers.
 */
package com.iflytek.domain.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品（预览样本）
 */
public class Works extends BaseWorks {
    public String works_id;
    public String works_name;
    public String works_text;
    public String img_url;
    public String audio_url;
    public String speaker_no;
    public String speaker_name;
    public String speaker_img_url;
    public String speaker_type;
    public List<Label> labels;
    public ArrayList<SpeakerSimple> speaker_group;
    public ArrayList<WorksTextPortion> text_portion;

    @Override
    public int getType() {
        return TYPE_SAMPLE;
    }

    @Override
    public String getWorksId() {
        return works_id;
    }

    @Override
    public String getWorksName() {
        return works_name;
    }

    @Override
    public String getImgUrl() {
        return img_url;
    }

    @Override
    public String getSpeakerNo() {
        return speaker_no;
    }

    @Override
    public String getSpeakerName() {
        return speaker_name;
    }

    @Override
    public String getSpeakerImgUrl() {
        return speaker_img_url;
    }

    @Override
    public String getWorksText() {
        return works_text;
    }

    @Override
    public String getAudioUrl() {
        return audio_url;
    }

    @Override
    public ArrayList<SpeakerSimple> getSpeaker_group() {
        return speaker_group;
    }

    @Override
    public ArrayList<WorksTextPortion> getTextPortion() {
        return text_portion;
    }

    /**
     * A null speaker_group counts as 0.
     */
    @Override
    public int speakerSimpleSize() {
        return speaker_group != null ? speaker_group.size() : 0;
    }

    @Override
    public int textPortionSize() {
        return text_portion != null ? text_portion.size() : 0;
    }

    /**
     * True only when speaker_group holds two or more entries; a single speaker or a null group
     * gives false.
     */
    @Override
    public boolean hasMultiSpeaker() {
        return speakerSimpleSize() > 1;
    }
}
