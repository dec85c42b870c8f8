/*
 * Plain music item identified by a path, which getUrl returns unchanged for TypeNORMusic players.
 */
package com.iflytek.musicplayer;

public class NormalMusicItem extends PlayableItem {

    private String path;
    
    public NormalMusicItem(String path){
        this.path = path;
    }

    @Override
    public PlayableItemType getType() {
        return PlayableItemType.Type_NOR;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.TypeNORMusic;
    }

    @Override
    protected boolean matchesContent(PlayableItem item) {
        if(item == null || !(item instanceof NormalMusicItem))
        {
            return false;
        }
        // The match ignores case, so "/a/B.mp3" matches "/A/b.mp3"; a null path never matches.
        return path != null && path .equalsIgnoreCase(item.getUrl());
    }

    @Override
    public String getUrl() {
        return path;
    }

}
