/*
 * Holds the body of one text template as a single public string; it has no logic.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 文本模板
 */
public class TextTemplate implements Serializable {
    public String text;
}
