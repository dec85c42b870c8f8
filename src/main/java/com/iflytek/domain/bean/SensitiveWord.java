/*
 * Pairs a sensitive word's text with its integer level; it has no logic.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 敏感词和等级
 */
public class SensitiveWord implements Serializable {
    public String text;
    public int level;
}
