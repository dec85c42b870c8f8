/*
 * Holds share copy: a sharing-model code, a title, the text and a link URL; it has no logic.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 分享文案
 */
public class SharingContent implements Serializable {
    public int sharing_model;
    public String title;
    public String text;
    public String link_url;
}
