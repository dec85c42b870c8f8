/*
 * Routes playback to one of several players chosen by the item's player type, then forwards
 * control calls to whichever player is currently active. Candidates sit in an ordered list, and
 * the first one that supports the type wins. With HTTP caching enabled, items that need
 * downloading and match no listed player go to a stream cache player or, failing that, to a cache
 * player. The context, the listener and the last speed/volume pair are kept here and pushed into a
 * player each time it is selected, so init, setListener and onStatusChanged may all be called
 * before play.
 */
package com.iflytek.musicplayer;

import android.content.Context;
import android.os.Handler;

import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.MusicPlayer.PlayerListener;

import java.util.ArrayList;
import java.util.List;

public class PlayerDispatcher extends AudioPlayerBase{
	private List<AbstractPlayer> players = new ArrayList<AbstractPlayer>();
	private CacheStreamPlayer handlerPlayer = null;
	private CachePlayer fallbackPlayer;
	private Context context;
	private PlayerListener listener;
	private AbstractPlayer activePlayer = null;
	/**
	 * -1 marks a value that was never set; a selected player receives the pair only once speed >=
	 * 0 and volume > 0.
	 */
	private int speed = -1, volume = -1;
	
	public PlayerDispatcher(final boolean needHttpCache) {
		initPlayers(players, needHttpCache);
	}
	
	/**
	 * Order matters because findPlayer returns the first match, so AudioPlayerImpl, appended last
	 * in every case, only handles types that no earlier entry claims. The Handler is bound to the
	 * looper of the thread that constructs this dispatcher.
	 */
	protected void initPlayers(List<AbstractPlayer> outPlayerList, final boolean needHttpCache) {
		if(needHttpCache) {
			handlerPlayer = new CacheStreamPlayer(new Handler());
			outPlayerList.add(new CacheStreamPlayer2());
			outPlayerList.add(new LocalTtsPlayer());
			outPlayerList.add(new TtsMediaPlayer());
			outPlayerList.add(new PcmPlayer());
			fallbackPlayer = new CachePlayer();
		}
		outPlayerList.add(new AudioPlayerImpl());
	}
	
	@Override
	public boolean supportsType(PlayerType type) {
		// Only the list is checked, so a type supported only by the stream cache or fallback
		// player reports false here.
		for(int i = 0; i < players.size(); i++){
			if(players.get(i).supportsType(type)) return true;
		}
		
		return false;
	}

	@Override
	public boolean isFinished(){
		if(activePlayer!=null){
			return activePlayer.isFinished();
		}else{
			return false;
		}
	}


	@Override
	public void init(Context context) {
		this.context = context;
	}

	@Override
	public void release() {
		try {
			if(activePlayer != null) {
				activePlayer.release();
				activePlayer = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int play(PlayableItem item) {
		if(item==null){
			return -1;
		}
		try {
			AbstractPlayer lastPlayer = activePlayer;
			activePlayer = null;

			// findPlayer calls init and attaches the listener on every play, even when the same
			// player is picked again.
			activePlayer = findPlayer(item.getPlayerType());
			// This branch needs handlerPlayer, which exists only with HTTP caching, and in that
			// case fallbackPlayer is also set.
			if(activePlayer==null && handlerPlayer!=null && item.needsDownload()){
				if(handlerPlayer.supportsType(item.getPlayerType())){
					handlerPlayer.init(context);
					handlerPlayer.setListener(listener);
					if(speed >= 0 && volume > 0)
						handlerPlayer.onStatusChanged(speed, volume);
					activePlayer = handlerPlayer;
				} else if(fallbackPlayer.supportsType(item.getPlayerType())) {
					fallbackPlayer.init(context);
					fallbackPlayer.setListener(listener);
					if(speed >= 0 && volume > 0)
						fallbackPlayer.onStatusChanged(speed, volume);
					activePlayer = fallbackPlayer;
				}
			}
			
			if(activePlayer == null)
				activePlayer = findPlayer(item.getPlayerType());
			
			// The previous player is released only when a different one takes over, so playing two
			// items of the same type keeps the same player alive.
			if (lastPlayer!=null&&activePlayer!=lastPlayer){
				lastPlayer.release();
			}
			
			if(activePlayer==null){
                return -1;
            }else{
                return activePlayer.play(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception during selection or play yields -1, the same result as finding no matching
        // player.
        return -1;
	}

	@Override
	public boolean pause() {
        try {
            if(activePlayer!=null){
                return activePlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	@Override
	public boolean resume() {
        try {
            if(activePlayer!=null){
                return activePlayer.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	@Override
	public int stop() {
        try {
            if(activePlayer!=null){
                activePlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    // Returns 0 whether or not a player was active or threw.
    return 0;
	}

	@Override
	public PlayState getState() {
		try {
			if(activePlayer != null) {
				return activePlayer.getState();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PlayState.UNINIT;
	}

	@Override
	public void setListener(PlayerListener listener) {
		// Stored so that later selections receive it, and also pushed to the current player.
		this.listener = listener;
		try {
			if(activePlayer != null) {
				activePlayer.setListener(listener);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private AbstractPlayer findPlayer(PlayerType type) {
		AbstractPlayer player = null;
		for(int i = 0, size = players.size(); i < size; i++) {
			player = players.get(i);
			if(player.supportsType(type)) {
				player.init(context);
				player.setListener(listener);
				if(speed >= 0 && volume > 0)
					player.onStatusChanged(speed, volume);
				return player;
			}
		}
		return null;
	}

	@Override
	public int getDuration() {
        try {
            if(activePlayer!=null){
            	return activePlayer.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    return 0;
	}

	@Override
	public int getPosition() {
        try {
        	if(activePlayer!=null){
        		return activePlayer.getPosition();
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        }
    return 0;
	}

	@Override
	public int seekTo(int position) {
		// Unlike the calls above, exceptions from the active player are not caught here and reach
		// the caller.
		if(activePlayer!=null){
			activePlayer.seekTo(position);
		}
		return 0;
	}

	@Override
	public int setVolume(int left) {
		if(activePlayer!=null){
			activePlayer.setVolume(left);
		}
		return 0;
	}

	@Override
	public void onStatusChanged(int flag, int arg) {
		// Only cached here; no player is updated until the next play selects one.
		speed = flag;
		volume = arg;
	}

}
