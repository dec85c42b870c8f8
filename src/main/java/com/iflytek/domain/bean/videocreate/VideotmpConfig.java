/*
 * Builds a video template configuration from a JSON string. It reads output size, frame rate,
 * duration, renderer, subtitle styling, a data file name and a list of materials. Only keys
 * present in the JSON are copied, so missing numbers stay 0 and missing strings stay null.
 * Materials with type code 2 become ImageMaterial and type code 3 become TextMaterial, and both
 * receive rootPath. Text materials are kept only when they have replaceable entries. The constants
 * name the files a template folder is read from.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideotmpConfig implements Serializable {
    public static final String CONFIG_FILENAME = "config.txt";
    public static final String VIDEO_FILENAME = "video.txt";
    public static final String DUBBING_FILENAME = "dubbing.txt";
    public static final String SUBTITLE_FILENAME = "subtitle.txt";

    public String version;
    public String renderer;
    public int duration;
    public int output_width;
    public int output_height;
    public float output_fps;
    public String subtilte_font_size;
    public String subtilte_font_color;
    public String subtitlecolor;
    public String poi_data_file;
    public List<Material> materials;


    public VideotmpConfig(String config,String rootPath){
        JSONObject json = JSONObject.parseObject(config);
        // A null parse result leaves every field at its default, and materials stays null.
        if(json!=null){
            if(json.containsKey("version")){
                this.version = json.getString("version");
            }
            if(json.containsKey("renderer")){
                this.renderer = json.getString("renderer");
            }
            if(json.containsKey("output_width")){
                // Numbers are read as strings and converted by NumberUtils.parseInt, so both
                // quoted and bare JSON numbers are taken.
                this.output_width = NumberUtils.parseInt(json.getString("output_width"));
            }
            if(json.containsKey("output_height")){
                this.output_height = NumberUtils.parseInt(json.getString("output_height"));
            }
            if(json.containsKey("output_fps")){
                this.output_fps = json.getFloat("output_fps");
            }
            if(json.containsKey("duration")){
                this.duration = NumberUtils.parseInt(json.getString("duration"));
            }
            if(json.containsKey("subtilte_font_size")){
                this.subtilte_font_size = json.getString("subtilte_font_size");
            }
            if(json.containsKey("subtilte_font_color")){
                this.subtilte_font_color = json.getString("subtilte_font_color");
            }
            if(json.containsKey("subtitlecolor")){
                this.subtitlecolor = json.getString("subtitlecolor");
            }
            if(json.containsKey("poi_data_file")){
                this.poi_data_file = json.getString("poi_data_file");
            }
            if(json.containsKey("materials")){
                // The array is parsed again from its string form; if that yields null, materials
                // is never created.
                JSONArray array = JSONArray.parseArray(json.getString("materials"));
                if(array!=null){
                    materials = new ArrayList<>();
                    // The raw-Iterable cast treats each array element as a JSONObject.
                    for(JSONObject obj:(Iterable<JSONObject>) (Iterable) array){
                        if(obj.containsKey("type")){
                            // Entries without "type", or whose code is neither 2 nor 3, are
                            // skipped.
                            int type = Material.getType(obj.getString("type"));
                            if(type == 2){
                                materials.add(new ImageMaterial(obj,false,rootPath));
                            }
                            else if(type==3){
                                TextMaterial tMaterial = new TextMaterial(obj,false,rootPath);
                                // A TextMaterial with a null or empty replaceable array is built
                                // and then discarded.
                                if(tMaterial.replaceable != null && tMaterial.replaceable.length>0){
                                    materials.add(tMaterial); //过滤固定文本输入样式
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    public int materialSize(){
        // Returns 0 when materials was never created.
        return materials!=null?materials.size():0;
    }
}
