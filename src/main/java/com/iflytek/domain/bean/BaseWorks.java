/*
 * Base type for every kind of work. Every accessor returns a neutral default (null, 0, -1 or
 * false), and the setters do nothing, so each subclass overrides only what it actually carries.
 * H5Works, for example, overrides only getType, getWorksId and getWorksName. Callers therefore
 * have to handle null and zero from any getter that a given subclass does not override.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseWorks implements Serializable{
    /**
     * 预览样本
     */
    public static final int TYPE_SAMPLE = 1;

    /**
     * 用户配音
     */
    public static final int TYPE_USER = 2;

    /**
     * 视频
     */
    public static final int TYPE_VIDEO = 3;

    /**
     * 主播作品
     */
    public static final int TYPE_ANCHOR = 4;

    /**
     * h5作品
     */
    public final static int TYPE_H5 = 5;

    /**
     * 是否已有信息,默认为true
     */
    public boolean mHasInfo = true;

    /**
     * -1 lies outside the TYPE_ constants 1 to 5, so it marks an object whose subclass did not
     * declare a type.
     */
    public int getType() {
        return -1;
    }

    public String getWorksId(){
        return null;
    }

    public String getWorksName() {
        return null;
    }

    public String getImgUrl() {
        return null;
    }

    public String getSpeakerNo() {
        return null;
    }

    public String getSpeakerName() {
        return null;
    }

    public String getSpeakerImgUrl() {
        return null;
    }

    public String getWorksText() {
        return null;
    }

    public String getDisplayWorksText() {
        return null;
    }

    public ArrayList<WorksTextPortion> getTextPortion() {
        return null;
    }

    public int speakerSimpleSize() {
        return 0;
    }

    public int textPortionSize() {
        return 0;
    }

    public String getVidioUrl() {
        return null;
    }

    public String getAudioUrl() {
        return null;
    }

    public String getBgMusicNo() {
        return null;
    }

    public String getBgMusicName() {
        return null;
    }

    public String getBgMusicAudioUrl() {
        return null;
    }

    public ArrayList<SpeakerSimple> getSpeaker_group() {
        return null;
    }

    public boolean hasMultiSpeaker() {
        return false;
    }

    public int getWorksType(){
        return 0;
    }

    public void setWorksType(int types){

    }

    public int getSpeakerRate() {
        return 0;
    }

    public int getSpeakerVip() {
        return 0;
    }

    public void setSpeakerVip(int vip) {

    }

    public int getIsRing() {
        return 0;
    }

    public void setIsRing(int ring) {

    }

    /**
     * -1 here means no scene number was provided.
     */
    public int getSceneNo(){
        return -1;
    }

    public void setSceneNo(int no){
    }

    public int getPayAmount() {
        return 0;
    }
}
