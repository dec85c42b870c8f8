/*
 * Serializable item model carrying the banner list that BannerHolder shows.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Banner;

import java.io.Serializable;
import java.util.ArrayList;

class HomeFragmentBannerModel implements Serializable {
    public ArrayList<Banner> banners;
}
