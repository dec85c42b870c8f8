/*
 * Holds one scene: its number, name, intro, icon, ring flag, and text and time limits. It exposes
 * camelCase getters and setters over the snake_case public fields.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;

/**
 * 场景
 */
public class Scene implements Serializable {
    public int scene_no;
    public String scene_name;
    public String scene_intro;
    public String icon;
    public int is_ring;
    public int max_text;
    public int max_time;

    public static final String KEY = "scene";

    /**
     * These accessors read and write the same public fields directly, so a value set through
     * either path is seen by both.
     */
    public int getSceneNo() {
        return scene_no;
    }

    public void setSceneNo(int sceneNo) {
        this.scene_no = sceneNo;
    }

    public String getSceneName() {
        return scene_name;
    }

    public void setSceneName(String sceneName) {
        this.scene_name = sceneName;
    }

    public String getSceneIntro() {
        return scene_intro;
    }

    public void setSceneIntro(String sceneIntro) {
        this.scene_intro = sceneIntro;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsRing() {
        return is_ring;
    }

    public void setIsRing(int isRing) {
        this.is_ring = isRing;
    }

    public int getMaxText() {
        return max_text;
    }

    public int getMaxTime() {
        return max_time;
    }
}
