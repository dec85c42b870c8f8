/*
 * Serializable holder for the banner list; a null or empty list makes the banner module hide
 * itself.
 */
package com.iflytek.uvoice.res.scene.banner;

import com.iflytek.domain.bean.Banner;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 场景选择页顶部的 banner
 */
public class CreateSceneBannerModel implements Serializable {
    public ArrayList<Banner> banners;
}
