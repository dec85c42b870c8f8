/*
 * Serializable holder for the list of Scene items shown in the virtual scene grid.
 */
package com.iflytek.uvoice.res.scene.virtual;

import com.iflytek.domain.bean.Scene;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 虚拟配音场景列表
 */
public class CreateSceneVirtualModel implements Serializable {
    public ArrayList<Scene> scenes;
}
