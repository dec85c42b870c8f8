/*
 * A plain serializable holder of advanced settings: two music volumes, three flags, isModified and
 * a long ttsDevideDur. All fields are public and unchecked.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 高级设置参数（草稿里以json保存）
 */
public class AdvancedParams implements Serializable {
    public float bgmusicVolume;
    public float fgmusicVolume;
    public boolean isBgmusicAlpha;
    public boolean isModified;
    public boolean isTextLoop;
    public long ttsDevideDur;
}
