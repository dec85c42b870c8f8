/*
 * Holds a program column's id, name and type; getHomepageProgType returns prog_type unchanged.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 栏目
 */
public class Prog implements Serializable {
    public String prog_id;
    public String prog_name;
    public int prog_type;

    /**
     * 首页栏目的展示类型
     */
    public int getHomepageProgType() {
        return prog_type;
    }
}
