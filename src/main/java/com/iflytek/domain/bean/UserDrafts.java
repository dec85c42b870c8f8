/*
 * Plain holder for a saved draft: its text, speaker, background music, scene and voice parameters,
 * plus the boolean mSelectDelete.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 草稿
 */
public class UserDrafts implements Serializable {
    public int id;
    public String drafts_id;
    public String user_id;
    /**
     * work_name starts as an empty string rather than null, so a new draft can be shown or
     * compared without a null check.
     */
    public String work_name = "";
    public String works_text;
    public int update_at;
    public int drafts_type;
    public String speaker_no;
    public String speaker_name;
    public String speaker_url;
    public String bgmusic_no;
    public String bgmusic_name;
    public String bgmusic_url;
    public String bgmusic_local_location;
    public int scene_no;
    public String scene_name;
    public String scene_url;
    public int rate;
    public int default_pitch;
    public int default_volume;
    public String advanced_params;
    public boolean mSelectDelete;
}
