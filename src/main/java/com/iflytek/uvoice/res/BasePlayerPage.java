/*
 * Base for pages that play one audio resource through the shared PlayerService and react to its
 * state. The constructor registers a local broadcast receiver for player actions, and
 * onDestroyController unregisters it and stops this page's playback. playUrl starts, restarts or
 * stops playback, and it records the item, resource type and id it last started. The receiver
 * compares the service's current item with currentItem by reference. It passes events to the
 * overridable onPlayer hooks only when they match, and treats any other item as a stop.
 */
package com.iflytek.uvoice.res;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtil;
import com.iflytek.commonactivity.ActivityController;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.musicplayer.MusicPlayer.PlayState;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.uvoice.peiyinsoftware.R;

public abstract class BasePlayerPage extends ActivityController {
    
    /**
     * Item this page last handed to the player. It is compared by reference, so a new
     * NormalMusicItem for the same URL counts as a different item.
     */
    protected PlayableItem currentItem;
    
    /**
     * Together with currentPageId, identifies the resource from the last playUrl call; a change in
     * either makes playUrl start fresh playback.
     */
    protected int currentPageType;
    
    protected int currentPageId;

    private PlayStateReceiver playStateReceiver;
    
    public BasePlayerPage(AnimationActivity activity) {
        super(activity);
        // Registration happens in the constructor, so every instance must reach
        // onDestroyController to release the receiver.
        registerReceiver4();
    }

    @Override
    public void onDestroyController() {
        super.onDestroyController();
        unregisterReceiver4();
        // Stops only this page's own item; playback started by another page keeps running.
        stopIfPlaying();
    }
    
    private void registerReceiver4() {
        playStateReceiver = new PlayStateReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.iflytek.somusicbeta.playstatechanged");
        iFilter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        iFilter.addAction("com.iflytek.somusicbeta.playbackerror");
        iFilter.addAction("com.iflytek.somusicbeta.volchenged");
        iFilter.addAction("com.iflytek.somusicbeta.buffering");
        iFilter.addAction("com.iflytek.somusicbeta.playbackprepare");
        iFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        iFilter.addAction("com.iflytek.woting.phone");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach the receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(playStateReceiver, iFilter);
    }
    
    private void unregisterReceiver4() {
        if (playStateReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                    playStateReceiver);
        }
    }
    
    protected void onPlayerBuffering() {
        Log.e("", "onPlayerBuffering");
    }
    
    protected void onPlayerStart() {
        Log.e("", "onPlayerStart");
    }
    
    protected void onPlayerPause() {
        Log.e("", "onPlayerPause");
    }
    
    protected void onPlayerStop() {
        Log.e("", "onPlayerStop");
    }
    
    protected void onPlaybackError() {
        ToastUtil.show(activity, activity.getString(R.string.playback_error));
    }
    
    /**
     * Returns 1 when playback starts, 0 when the same item was already active and has now been
     * stopped (a tap toggles it), and -1 for an empty URL or when no player service exists.
     */
    protected int playUrl(String url, int resType, int resId) {
        
        if (StringUtils.isEmpty(url)) {
            return -1;
        }
        PlayerService player = PlayerServiceHelper.getPlayerService();
        if (player != null) {
            PlayState state = player.getState();
            // A different item in the player, or a different resource type or id, means a new
            // resource is requested, so the new identity is stored and played. Example: the page
            // holds type 2 id 5; a call with type 2 id 6 plays id 6 and returns 1.
            if (player.getCurrentItem() != currentItem || resType != currentPageType
                    || resId != currentPageId) {
                currentPageId = resId;
                currentPageType = resType;
                currentItem = new NormalMusicItem(url);
                player.play(currentItem);
                return 1;
            }
            // Same resource but not opening, preparing or playing (for example paused or
            // finished): it plays again from a fresh item.
            if (state != PlayState.OPENING && state != PlayState.PREPARE
                    && state != PlayState.PLAYING) {
                currentItem = new NormalMusicItem(url);
                player.play(currentItem);
                return 1;
            }
            
            // Same resource already opening, preparing or playing: the second tap stops it and
            // clears the player.
            player.stopAndClear();
            return 0;
        }
        
        return -1;
    }
    
    protected void seekTo(int pos) {
        PlayerService player = PlayerServiceHelper.getPlayerService();
        if (player != null) {

            player.seekTo(pos);
        }
    }
    
    protected void stopIfPlaying() {
        PlayerService player = PlayerServiceHelper.getPlayerService();
        if (player != null) {
            PlayableItem item = player.getCurrentItem();
            PlayState state = player.getState();
            // PAUSED is included so that a paused item of this page is also cleared when the page
            // goes away.
            if (item == currentItem && (state == PlayState.OPENING || state == PlayState.PLAYING
                    || state == PlayState.PREPARE || state == PlayState.PAUSED)) {
                player.stopAndClear();
            }
        }
    }
    
    protected void togglePlayPause() {
        PlayerService player = PlayerServiceHelper.getPlayerService();
        if (player != null) {
            PlayState state = player.getState();
            if (state == PlayState.PLAYING) {
                player.isPlayingNow();
            } else if (state == PlayState.OPENING || state == PlayState.PREPARE) {
                player.stopAndClear();
            }
        }
    }
    
    @Override
    protected boolean onBackPressed() {
        stopIfPlaying();
        // Returning false lets normal back handling continue after playback stops.
        return false;
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {

    }
    
    private class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PlayerService player = PlayerServiceHelper.getPlayerService();
            if (action != null && player != null) {
                PlayableItem item = player.getCurrentItem();
                // An event for any other item means this page's audio is no longer current, so the
                // page resets to its stopped state.
                if (item == null || currentItem == null
                        || item != currentItem) {
                    onPlayerStop();
                    return;
                }
                if ("com.iflytek.somusicbeta.playstatechanged".equals(action)) {
                    // The playstate extra must hold an exact PlayState constant name, because
                    // Enum.valueOf throws on anything else.
                    PlayState playState = Enum.valueOf(PlayState.class, intent.getStringExtra("playstate"));
                    if (playState == null) {
                        onPlayerStop();
                    } else {
                        // States other than OPENING, PLAYING and PAUSED call no hook here;
                        // completion arrives as its own action.
                        switch (playState) {
                            case OPENING:
                                onPlayerBuffering();
                                break;
                            case PLAYING:
                                onPlayerStart();
                                break;
                            case PAUSED:
                                onPlayerPause();
                                break;
                            default :
                                break;
                        }
                    }
                } else if ("com.iflytek.somusicbeta.buffering".equals(action)) {

                } else if ("com.iflytek.somusicbeta.playbackcomplete".equals(action)) {
                    onPlayerStop();
                } else if ("com.iflytek.somusicbeta.playbackerror".equals(action)) {
                    onPlaybackError();
                } else if ("com.iflytek.somusicbeta.volchenged".equals(action)) {
                    int value = intent.getIntExtra("volumevalue", 0);

                } else if ("com.iflytek.somusicbeta.playbackprepare".equals(action)) {

                } else if ("com.iflytek.woting.phone".equals(action)) {

                }
            }
        }
        
    }
}
