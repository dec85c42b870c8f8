/*
 * Serializable model wrapping a list of video templates.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.VideoTemplate;

import java.io.Serializable;
import java.util.ArrayList;

class HomeFragmentVideoModel implements Serializable {

    public ArrayList<VideoTemplate> videoTemplates;

}
