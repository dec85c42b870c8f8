/*
 * Holds the query parameters of an offline-synthesized work: its id, audio URL, background-music
 * URL and audio duration, all kept as strings.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 离线合成作品的查询参数
 */
public class OfflineQryParm implements Serializable {
    public String works_id;
    public String audio_url;
    public String bgmusic_url;
    public String audio_duration;

    public OfflineQryParm() {
    }

    /**
     * Arguments come in the order id, audio URL, duration, background-music URL, which differs
     * from the field order, so callers must pass the duration third.
     */
    public OfflineQryParm(String works_id, String audio_url, String audio_duration, String bgmusic_url) {
        this.works_id = works_id;
        this.audio_url = audio_url;
        this.audio_duration = audio_duration;
        this.bgmusic_url = bgmusic_url;
    }
}
