/*
 * Serializable holder for the tag list that CreateSceneRealViewHolder turns into tappable items.
 */
package com.iflytek.uvoice.res.scene.real;

import com.iflytek.domain.bean.Tag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 真人配音场景：主播分类标签
 */
public class CreateSceneRealModel implements Serializable {
    public ArrayList<Tag> tags;
}
