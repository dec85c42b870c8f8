/*
 * Describes one dubbing track: voice and background-music file names, duration, version and a list
 * of audio clips. Callers pass a root path to form full voice and music paths. parser() then pulls
 * an id and a default text out of each clip's first "${id:default}" placeholder and drops clips
 * that end up without an id. hasModify() compares each clip's current resource with that default,
 * and Clip.setAdelay builds a per-clip delay fragment.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class Dubbing implements Serializable {
    public String mVoicePath;
    public String mBgmPath;
    public List<Clip> clips;

    private String version;
    private int duration;
    private String bgm;
    private String voice;

    public void setBgmPath(String rootPath){
        // rootPath is joined with no separator, so it must already end with one; a null bgm yields
        // the text "null" at the end.
        mBgmPath = rootPath+bgm;
    }

    public void setVoicePath(String rootPath){
        mVoicePath = rootPath+voice;
    }

    public int clipSize(){
        return  clips != null? clips.size():0;
    }

    public void parser(){
        if(clipSize()>0){
            for(int i=0;i<clips.size();i++){
                Clip clip = clips.get(i);
                if(StringUtils.isNotEmpty(clip.resource)){
                    // Example: "Hi ${n1:Tom}!" gives next=3 and last=11, target "${n1:Tom}", mId
                    // "n1" and mOriginal "Hi Tom!". Only the first placeholder is read, and a '}'
                    // before the "${" fails the last > next check.
                    int next = clip.resource.indexOf("${");
                    int last = clip.resource.indexOf("}");
                    if(next>= 0 && last > next){
                        String target = clip.resource.substring(next,last+1);
                        String[] subs = clip.resource.substring(next+2,last).split(":");
                        if(subs.length>1){
                            clip.mId = subs[0];
                            clip.mOriginal = clip.resource.replace(target,subs[1]);
                        }
                    }
                }
                // Clips whose mId is still empty are removed in place; i-- keeps the loop on the
                // element that shifted into slot i.
                if(StringUtils.isEmpty(clip.mId)){
                    clips.remove(i);
                    i--;
                }

            }
        }
    }

    public Clip getClip(int index){
        // An out-of-range index returns null instead of throwing.
        return index>=0 && index < clipSize()?clips.get(index):null;
    }

    public int getDuration(){
        return duration;
    }

    public String getVersion(){
        return version;
    }

    public String getBgm(){
        return bgm;
    }

    public String getVoice(){
        return voice;
    }

    public void setVersion(String version){
        this.version = version;
    }
    public void setDuration( int duration){
        this.duration = duration;
    }
    public void setBgm(String bgm){
        this.bgm = bgm;
    }
    public void setVoice(String voice){
        this.voice = voice;
    }


    public boolean hasModify(){
        if(clipSize()>0){
            for (Clip clip : clips) {
                // Returns true at the first clip whose non-empty resource differs from its
                // default; clips with an empty resource never count as modified.
                if(StringUtils.isNotEmpty(clip.resource) && !clip.resource.equals(clip.mOriginal)){
                    return true;
                }
            }
        }
        return false;
    }


    public static class Clip implements Serializable {
        /**
         * Maps the JSON key "float", a Java keyword, onto floatX.
         */
        @JSONField(name="float")
        private String floatX;
        public String anchor;
        public int gains;
        public String type;
        public int speed;
        public double volumn;
        public int begin;
        public int end;
        public String resource;
        public String tmpIndex;
        public String adelay;
        public String mOriginal;
        public String mId;

        public String mFilePath;

        /**
         * @param resource the resource to set
         */
        public void setResource(String resource) {
            // A null or empty value restores the default text parsed into mOriginal.
            if(StringUtils.isNotEmpty(resource)){
                this.resource = resource;
            }
            else{
                this.resource = mOriginal;
            }
        }


        public String getFloat() {
            return floatX;
        }

        public void setFloat(String floatX) {
            this.floatX = floatX;
        }

        public void setAdelay(int start){
            this.tmpIndex = "[a"+start+"]";
            // Mutates begin: any value of 0 or less becomes 1 before it is written into the
            // fragment.
            if(begin<=0){
                begin = 1;
            }
            // Example: start=2 and begin=0 give tmpIndex "[a2]" and adelay "[2:a]adelay=1[a2];".
            this.adelay = "["+start+":a]adelay="+begin+tmpIndex+";";
        }
    }


}
