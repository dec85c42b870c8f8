/*
 * Builds a map from image-material keys to their screen regions by picking those keys out of a
 * template's poi data JSON.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模板的图片位置数据：每个图片素材的键对应画面里的一块区域
 */
public class Poi_data implements Serializable {
    public Map<String, Poi> poiMap;

    /**
     * @param keys 图片素材的poi_data键
     * @param json poi数据文件，键到区域{x, y, width, height}
     */
    public Poi_data(List<String> keys, JSONObject json) {
        // The map is created before the null check, so poiMap is never null, even when keys or
        // json is null.
        poiMap = new HashMap<>();
        if (keys == null || json == null) {
            return;
        }
        for (String key : keys) {
            // Null keys, keys absent from json and null region objects are skipped, so the map can
            // hold fewer entries than keys; a repeated key overwrites its earlier entry.
            if (key != null && json.containsKey(key)) {
                JSONObject obj = json.getJSONObject(key);
                if (obj != null) {
                    poiMap.put(key, obj.toJavaObject(Poi.class));
                }
            }
        }
    }

    public static class Poi implements Serializable {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
