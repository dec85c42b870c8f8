/*
 * Serializable item model for the audio sample block. robotAudioSimple fills page 0 and
 * manAudioSimple fills page 1.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Works;

import java.io.Serializable;
import java.util.ArrayList;

class HomeFragmentAudioSimpleModel implements Serializable {

    public ArrayList<Works> manAudioSimple;
    public ArrayList<Works> robotAudioSimple;

}
