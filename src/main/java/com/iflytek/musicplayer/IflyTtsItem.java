/*
 * Describes a TTS item for player type TypeIFLYTTS. Its synthesis settings (voice type, voice
 * name, language, speed, pitch, text and volume) are public fields. It also holds lyric lines, a
 * position and a duration through plain setters and getters. Two items count as the same content
 * only when voice type, voice name, language, speed, text, volume and play URL all agree; pitch is
 * not compared.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import java.util.ArrayList;

public class IflyTtsItem extends TtsItem{

    public String voiceType;
    
    public String voiceName;

    public String language;
    
    public String speed2;
    
    public String pitch;
    
    public String text;
    
    public int volume;
    
    private ArrayList<LrcItem> lrcItems;
    
    private int position;
    
    private int duration;
    
    public void setLrcItems(ArrayList<LrcItem> lyrics){
        lrcItems = lyrics;
    }
    public ArrayList<LrcItem> getLrcItems(){
        return lrcItems;
    }
    
    public void setPosition(int newposition){
        position = newposition;
    }
    public int getPosition(){
        return position;
    }
    
    public void setDuration(int newdur){
        duration = newdur;
    }
    public int getDuration(){
        return duration;
    }
    
    /**
     * The first five arguments go to TtsItem and the rest fill the public fields one to one, with
     * speed1 landing in speed2.
     */
    public IflyTtsItem(
            String itemKey2, 
            Context ctxt, 
            String url, 
            String path2,
            String path1,
            String voiceType1,
            String voiceName1,
            String language1,
            String speed1,
            String pitch1,
            String text1,
            int volume1) {
        super(itemKey2, ctxt, url, path2, path1);
        voiceType = voiceType1;
        voiceName = voiceName1;
        language  = language1;
        speed2 = speed1;
        pitch  = pitch1;
        text   = text1;
        volume = volume1;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.TypeIFLYTTS;
    }

    @Override
    public boolean matchesContent(PlayableItem item) {
        if(item == null || !(item instanceof IflyTtsItem))
        {
            return false;
        }
        // Each string field matches only when this item's value is non-null and equal to the
        // other's, so two items that both lack a voice type never match.
        boolean languagematched = false;
        if(voiceType != null && voiceType.equals(((IflyTtsItem)item).voiceType)){
            languagematched = true;
        }

        boolean typematched = false;
        if(voiceName != null && voiceName.equals(((IflyTtsItem)item).voiceName)){
            typematched = true;
        }
        
        boolean shengdiaomatched = false;
        if(language != null && language.equals(((IflyTtsItem)item).language)){
            shengdiaomatched = true;
        }
        
        boolean baifenbimated = false;
        // Unlike the other strings, playUrl also matches when both values are null, through the
        // reference check.
        if(playUrl == ((IflyTtsItem)item).getPlayUrl() || (playUrl != null && playUrl.equals(((IflyTtsItem)item).getPlayUrl()))){
            baifenbimated = true;
        }
        
        boolean timematched = false;
        if(speed2 != null && speed2.equals(((IflyTtsItem)item).speed2)){
            timematched = true;
        }
        
        boolean textmatched = false;
        if(text != null && text.equals(((IflyTtsItem)item).text)){
            textmatched = true;
        }
        
        boolean maopimatched = false;
        // Volume is an int and compared directly; pitch and the lyric, position and duration
        // fields take no part.
        if(volume == ((IflyTtsItem)item).volume){
            maopimatched = true;
        }
        
        return languagematched && typematched && shengdiaomatched && baifenbimated && timematched && textmatched && maopimatched; 
        
    }

}
