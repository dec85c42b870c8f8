/*
 * Models a template's list of layers, each showing one resource; parserVideo fills empty resources
 * from each layer's default image.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 模板的video.txt：视频的图层，每层显示一个资源
 */
public class Video implements Serializable {
    public List<Layer> layers;

    public int layerSize() {
        return layers != null ? layers.size() : 0;
    }

    /**
     * 读入后还没有资源的图层显示其默认图
     */
    public void parserVideo() {
        // A layer whose resource is null gets defaultimage, which may itself be null; layers that
        // already have a resource keep it, and a null list is left alone.
        if (layers != null) {
            for (Layer layer : layers) {
                if (layer != null && layer.resource == null) {
                    layer.resource = layer.defaultimage;
                }
            }
        }
    }

    public static class Layer implements Serializable {
        /**
         * The JSON key "id" is bound to mId.
         */
        @JSONField(name = "id")
        public String mId;
        public String resource;
        public String defaultimage;
    }
}
