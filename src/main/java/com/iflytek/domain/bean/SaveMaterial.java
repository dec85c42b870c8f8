/*
 * Plain holder for one material submitted when a video work is saved; VideoWorks reads its type
 * and destinate fields.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 保存视频作品时提交的素材
 */
public class SaveMaterial implements Serializable {
    public String source;
    public int type;
    public String destinate;
    public String replaced_img;
}
