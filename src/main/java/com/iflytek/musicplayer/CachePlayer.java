/*
 * Adapts MusicPlayer to the player interface for cache-type items. init creates one MusicPlayer,
 * and play opens the item's proxy URL in it. The control and query methods forward to that player,
 * or return fixed defaults when there is none. The listener is kept in a field, so one set before
 * init is attached when init creates the player.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.util.Log;

import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;

/**
 * 通过MusicPlayer播放缓存代理地址的播放器
 *
 */
public class CachePlayer extends AbstractPlayer {
	
    /**
     * 内部的音频播放器
     */
    private MusicPlayer player;
    
    /**
     * 监听器
     */
    private PlayerListener listener;
	
    @Override
	public boolean supportsType(PlayerType type) {
        if (type == null) {
            return false;
        }
        switch (type) {
			case TYPE_CACHE:
			    return true;
			default:
			    return false;
		}
	}

    @Override
    public void init(Context context) {
        // Repeated init calls keep the existing MusicPlayer; release must run first to get a fresh
        // one.
        if(player != null){
            return;
        }
        
        player = new MusicPlayer();
        
        if(listener!=null){
            player.setListener(listener);
        }
    }

    @Override
    public void release() {
        if(player != null){
            player.stop(true);
            player.destroy();
            // Nulling the reference makes later calls return defaults and lets init build a new
            // player.
            player = null;
        }
    }

    @Override
	public int play(PlayableItem item) {
		// Precondition: item is non-null. Error codes are -2 for an unsupported player type and -5
		// when init has not run; 0 only means open was issued.
		if(!supportsType(item.getPlayerType())){
			Log.e("CachePlayer", "播放器不兼容");
			return -2;
		}
        
        if(player == null){
            Log.e("CachePlayer", "你还没有调用create方法，不能使用");
            return -5;
        }
        // 缓存代理地址
        String url = item.getUrl();
        
        player.open(url);
        return 0;
	}

    @Override
	public boolean pause() {
        if(player != null){
            return player.pause();
        }
        
        return false;
	}

    @Override
	public boolean resume() {
        if(player != null){
            return player.resume();
        }
        
        return false;
	}

    @Override
	public int seekTo(int position) {
		
        if(player != null){
            // The position is passed straight to MusicPlayer.seek, and 0 is returned whether or
            // not a player exists.
            player.seek(position, true);
        }
        
        return 0;
	}

    @Override
	public int stop() {
        if(player != null){
            player.stop(true);
        }
		
        return 0;
	}

    @Override
	public PlayState getState() {
	    if(player != null){
	        return player.getState();
	    }
	    return PlayState.UNINIT;
	}

    @Override
	public void setListener(PlayerListener playerListener) {
	    listener = playerListener;
	    // A null listener is stored but not pushed to the player, which keeps whatever listener it
	    // already had.
	    if(player != null && listener!=null){
	        player.setListener(listener);
        }
	}

    @Override
	public int getDuration() {
        if(player != null){
            return player.getDuration();
        }
	    return 0;
	}

    @Override
	public int getPosition() {
        if(player != null){
            return player.getCurrentPosition();
        }
	    return 0;
	}

    @Override
    public boolean isFinished() {
        
        return false;
    }

    @Override
    public int setVolume(int persent) {
            
        return 0;
    }
	
}
