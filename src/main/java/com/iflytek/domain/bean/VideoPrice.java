/*
 * Holds one price tier for a video-duration level: the level, discount and idle texts, and the
 * real price in fen.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 视频时长档位的价格
 */
public class VideoPrice implements Serializable {
    public int level;
    public String discount_desc;
    public String idle_desc;
    public int real_amount;//实际售价（分）
}
