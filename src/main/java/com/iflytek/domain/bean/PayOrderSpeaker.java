/*
 * Plain data holder for one voiced segment of an order: its speaker, text, background music, sort
 * position and speed, with the word count as an int.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 订单里的一段配音
 */
public class PayOrderSpeaker implements Serializable {
    public String speaker_id;
    public String speaker_name;
    public String speaker_poster;
    public String content;
    public String order_name;
    public String bg_music_id;
    public String sort;
    public String speed;
    public int total_words;
}
