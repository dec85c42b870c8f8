/*
 * TTS item for player type TypeLOCALTTS that adds only its type and a content-matching rule.
 */
package com.iflytek.musicplayer;

import android.content.Context;

public class LocalTtsItem extends TtsItem{

    public LocalTtsItem(String itemKey2, Context ctxt, String url, String path2,
            String path1) {
        super(itemKey2, ctxt, url, path2, path1);
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.TypeLOCALTTS;
    }

    @Override
    protected boolean matchesContent(PlayableItem item) {
        if(item == null || !(item instanceof LocalTtsItem))
        {
            return false;
        }
        boolean keymatched = false;
        // This item's key is compared with the other item's getUrl value, not its key, and both
        // play URLs must be equal or both null.
        if(itemKey.equals(item.getUrl())){
            keymatched = true;
        }
        
        boolean baifenbimated = false;
        if(playUrl == ((LocalTtsItem)item).getPlayUrl() || (playUrl != null && playUrl.equals(((LocalTtsItem)item).getPlayUrl()))){
            baifenbimated = true;
        }

        return keymatched && baifenbimated;
    }

}
