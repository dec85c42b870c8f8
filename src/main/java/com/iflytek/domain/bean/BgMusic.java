/*
 * Background music item, either online (mType TYPE_LINE) or local (TYPE_LOCAL). The JSON
 * constructor copies only the keys that are present, parsing numeric text through NumberUtils.
 * Path methods branch on mType: online tracks live in the background-music directory under a
 * hashed file name, while local tracks use mFilePath. The fade and volume getters fall back to the
 * class constants whenever the server value is zero or negative.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.system.StorageDirs;
import com.iflytek.common.util.FileUtil;
import com.iflytek.common.util.HashUtils;
import com.iflytek.common.util.NumberUtils;

import java.io.File;
import java.io.Serializable;

public class BgMusic implements Serializable{
    /**
     * Used by getBgMVolume when bgmusic_fade_dest_percent is not positive.
     */
    public static final float BGM_VOLUME = 0.3f;
    /**
     * Default head and end fade lengths in milliseconds, used when the server gives no positive
     * duration.
     */
    public static final long HEAD_FADETIME = 2000l;
    public static final long END_FADETIME = 1000l;


    public static final int ANIM_HIDE = 0;
    public static final int ANIM_SHOW = 1;
    /**
     * 播放动画展示状态
     */
    public int mShowPlayAnim = -1;
    public String music_id;  /**< 背景音乐ID。*/
    public String music_name;  /**< 背景音乐名称。 */
    public String audio_url;   /**< 音频地址。 */
    public int audio_duration;
    public String img_url ;    /**< 背景音乐封面图片地址*/
    public String used_times;  /**< 使用次数。 */
    public long head_fade_down_duration; /**< 开始减音时长，单位ms。 */
    public long end_fade_down_duration;   /**< 结束减音时长，单位ms。 */
    public int head_fade_start_percent;   /**< 开始减音位置百分点。 */
    public int bgmusic_fade_dest_percent;  /**< 背景音乐渐隐到百分比。 */
    public String ext_field;  /**< 扩展字段。 */
    public String author;     /**< 作者。 */
    /**
     * Keeps 30 when the JSON has no damping_percent key.
     */
    public int damping_percent = 30;   /**< 阻尼百分比，默认30。*/

    public String mPcmPath;
    public String mLocalSrcPath;

    public long mSize;


    /**
     * 本地音乐：文件路径
     */
    public String mFilePath;

    public String mSinger;

    /**
     * 类型
     * 0 线上音乐
     * 1 本地音乐
     */
    public int mType;

    public static final int TYPE_LINE = 0;
    public static final int TYPE_LOCAL = 1;


    public BgMusic(){}


    public BgMusic(JSONObject obj){
        this();
        if(obj.containsKey("music_id")){
            music_id = obj.getString("music_id");
        }

        if(obj.containsKey("music_name")){
            music_name = obj.getString("music_name");
        }

        if(obj.containsKey("audio_url")){
            audio_url = obj.getString("audio_url");
        }

        if(obj.containsKey("audio_duration")){
            // Read as text through getString and then converted by NumberUtils, like the other
            // numeric fields apart from damping_percent.
            audio_duration = NumberUtils.parseInt(obj.getString("audio_duration"));
        }

        if(obj.containsKey("img_url")){
            img_url = obj.getString("img_url");
        }

        if(obj.containsKey("used_times")){
            used_times = obj.getString("used_times");
        }

        if(obj.containsKey("head_fade_down_duration")){
            head_fade_down_duration = NumberUtils.parseLong(obj.getString("head_fade_down_duration"));
        }

        if(obj.containsKey("end_fade_down_duration")){
            end_fade_down_duration = NumberUtils.parseLong(obj.getString("end_fade_down_duration"));
        }
        if(obj.containsKey("head_fade_start_percent")){
            head_fade_start_percent = NumberUtils.parseInt(obj.getString("head_fade_start_percent"));
        }
        if(obj.containsKey("bgmusic_fade_dest_percent")){
            bgmusic_fade_dest_percent = NumberUtils.parseInt(obj.getString("bgmusic_fade_dest_percent"));
        }
        if(obj.containsKey("ext_field")){
            ext_field = obj.getString("ext_field");
        }
        if(obj.containsKey("author")){
            author = obj.getString("author");
        }
        if(obj.containsKey("damping_percent")){
            // Read directly as an Integer, unlike the numeric fields above.
            damping_percent = obj.getInteger("damping_percent");
        }
    }

    public String getMusicId(){
        return music_id;
    }


    public String getFilePath(){
        if(mType == TYPE_LINE){
            // Directory and name are joined by plain concatenation, with no separator inserted
            // between them.
            return getFileDir() + getFileName();
        }else{
            return mFilePath;
        }

    }
    public String getFileDir(){
        return StorageDirs.getInstance().getBgMusicDir();
    }

    public String getFileName(){
        if(mType == TYPE_LINE){
        // Hashing name plus URL gives the same file name for the same track, and a new one when
        // either value changes.
        return HashUtils.hash(music_name + audio_url);
        }else{
            // For local music, the name is the last component of mFilePath.
            return new File(mFilePath).getName();
        }
    }

    public boolean isDownload() {
        if (mType == TYPE_LOCAL){
          // The answer is whatever FileUtil.makeDirs returns: for local music it is given
          // mLocalSrcPath, for online music the computed file path.
          return FileUtil.makeDirs(mLocalSrcPath);
        }else{
            return FileUtil.makeDirs(getFilePath());
        }
    }

    public long getBgMHeaderTime(){
        // Example: 0 or -5 returns 2000, while 1500 returns 1500.
        if(head_fade_down_duration <= 0l){
            return HEAD_FADETIME;
        }
        return head_fade_down_duration;
    }

    public long getBgMEndTime(){
        if(end_fade_down_duration <= 0l){
            return END_FADETIME;
        }
        return end_fade_down_duration;
    }

    public float getBgMVolume(){
        if(bgmusic_fade_dest_percent <= 0){
            return BGM_VOLUME;
        }
        // Example: 50 returns 0.5, and 0 returns 0.3. Values above 100 give a volume greater than
        // 1.0.
        return (float) bgmusic_fade_dest_percent / 100f;
    }
}
