/*
 * Wraps a single tag name, with a camelCase getter and setter over the public tag_name field.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 标签
 */
public class Tag implements Serializable {
    public String tag_name;

    public String getTagName() {
        return tag_name;
    }

    public void setTagName(String tagName) {
        this.tag_name = tagName;
    }
}
