package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 多人作品里的一位发音人
 */
public class SpeakerSimple implements Serializable {
}
