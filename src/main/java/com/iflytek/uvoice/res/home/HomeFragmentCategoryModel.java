/*
 * Serializable item model carrying the Banner list that CategoryHolder shows as topic cards.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Banner;

import java.io.Serializable;
import java.util.ArrayList;

class HomeFragmentCategoryModel implements Serializable {

    public ArrayList<Banner> categories;

}
