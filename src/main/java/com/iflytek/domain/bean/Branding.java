/*
 * A serializable branding slot record holding id, name, image url and link url as public strings.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 品牌推广位
 */
public class Branding implements Serializable {
    public String id;
    public String name;
    public String img_url;
    public String link_url;
}
