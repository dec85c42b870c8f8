/*
 * TTS item for player type TypeNETTTS, the type CacheStreamPlayer accepts. It holds an optional
 * MediaSource and lyric lines, and needsDownload returns true.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.musicplayer.streamplayer.MediaSource;

import java.util.ArrayList;

public class NetTtsItem extends TtsItem{

    private MediaSource streamSource;
    
    private ArrayList<LrcItem> lrcItems;

    public NetTtsItem(String itemKey2, Context ctxt, String url, String path2,
            String path1) {
        super(itemKey2, ctxt, url, path2, path1);
    }
    
    public void setStreamSource(MediaSource streamSource2){
        streamSource = streamSource2;
    }
    public MediaSource getStreamSource(){
        return streamSource;
    }
    
    public void setLrcItems(ArrayList<LrcItem> lyrics){
        lrcItems = lyrics;
    }
    public ArrayList<LrcItem> getLrcItems(){
        return lrcItems;
    }

    @Override
    protected boolean matchesContent(PlayableItem item) {
        if(item == null || !(item instanceof NetTtsItem))
        {
            return false;
        }
        boolean keymatched = false;
        // As in LocalTtsItem, this item's key is compared with the other item's getUrl value, not
        // its key.
        if(itemKey.equals(item.getUrl())){
            keymatched = true;
        }
        
        boolean baifenbimated = false;
        if(playUrl == ((NetTtsItem)item).getPlayUrl() || (playUrl != null && playUrl.equals(((NetTtsItem)item).getPlayUrl()))){
            baifenbimated = true;
        }
        
        boolean streammated = false;
        // Stream sources match when they are the same reference, both null, or this one is
        // non-null and isSameAs the other.
        if(streamSource == ((NetTtsItem)item).getStreamSource() || (streamSource != null && streamSource.isSameAs(((NetTtsItem)item).getStreamSource()))){
            streammated = true;
        }
        
        // All three checks must pass, so one differing part makes the items distinct content.
        return keymatched && baifenbimated && streammated;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.TypeNETTTS;
    }

    @Override
    public boolean needsDownload() {
        return true;
    }
}
