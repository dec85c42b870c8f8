/*
 * Represents a user's own dubbing work built from a fastjson object. It plugs into BaseWorks by
 * returning TYPE_USER and mapping id, name, text, audio URL and ring flag onto the overridden
 * getters. The synthesis state lives in synth_stauts, and the three synth predicates compare it
 * with the SYNTH_ constants.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 用户配音作品；synth_stauts：0 合成中，1 合成成功，2 合成失败
 */
public class UserWorks extends BaseWorks {
    public static final int SYNTH_ING = 0;
    public static final int SYNTH_SUCCESS = 1;
    public static final int SYNTH_ERROR = 2;

    public String id;
    public String works_name;
    public String works_text;
    public String audio_url;
    public int synth_stauts;
    public String sensitive_words;
    public int sensitive_level;
    public int is_ring;

    public UserWorks() {
    }

    /**
     * Only present keys are copied. A missing synth_stauts leaves 0, which synthIng then reports
     * as still synthesizing.
     */
    public UserWorks(JSONObject obj) {
        if (obj.containsKey("id")) {
            id = obj.getString("id");
        }
        if (obj.containsKey("works_name")) {
            works_name = obj.getString("works_name");
        }
        if (obj.containsKey("works_text")) {
            works_text = obj.getString("works_text");
        }
        if (obj.containsKey("audio_url")) {
            audio_url = obj.getString("audio_url");
        }
        if (obj.containsKey("synth_stauts")) {
            synth_stauts = obj.getIntValue("synth_stauts");
        }
        if (obj.containsKey("sensitive_words")) {
            sensitive_words = obj.getString("sensitive_words");
        }
        if (obj.containsKey("sensitive_level")) {
            sensitive_level = obj.getIntValue("sensitive_level");
        }
        if (obj.containsKey("is_ring")) {
            is_ring = obj.getIntValue("is_ring");
        }
    }

    @Override
    public int getType() {
        return TYPE_USER;
    }

    @Override
    public String getWorksId() {
        return id;
    }

    @Override
    public String getWorksName() {
        return works_name;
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
    public int getIsRing() {
        return is_ring;
    }

    /**
     * At most one of the three predicates is true; a status outside 0 to 2 makes all of them
     * false.
     */
    public boolean synthSuccess() {
        return synth_stauts == SYNTH_SUCCESS;
    }

    public boolean synthError() {
        return synth_stauts == SYNTH_ERROR;
    }

    public boolean synthIng() {
        return synth_stauts == SYNTH_ING;
    }
}
