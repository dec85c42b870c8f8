/*
 * Lets one screen play a single URL through the shared PlayerService and report its state to a
 * listener as integer codes. play toggles: a repeat call for the same list and item stops an
 * active playback, otherwise a new item is started. A local broadcast receiver, registered in the
 * constructor and removed by release, translates player broadcasts into listener callbacks, but
 * only while the service is still playing the item this controller created.
 */
package com.iflytek.uvoice.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.common.util.StringUtils;
import com.iflytek.musicplayer.MusicPlayer;
import com.iflytek.musicplayer.NormalMusicItem;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.uvoice.helper.PlayerServiceHelper;

public class PlaybackController {

    protected Context context;
    /**
     * Compared by identity with the service's current item to tell whether playback still belongs
     * to this controller.
     */
    protected PlayableItem currentItem;
    private PlaybackListener listener;
    private PlaybackStateReceiver receiver;
    protected Handler handler = new Handler();
    /**
     * listType and listId identify the list of the last started item; both start at 0.
     */
    protected int listType;
    protected int listId;

    /**
     * Registers the receiver at once, so every controller must later call release.
     */
    public PlaybackController(Context context){
        this.context = context;
        registerReceiver2();
    }

    protected void notifyPaused(){
        if(listener != null) listener.onStateChanged(2);
    }

    protected void notifyCompleted(){
        if(listener != null) listener.onStateChanged(3);
    }

    protected void notifyPlaying(){
        if(listener != null) listener.onStateChanged(1);
    }

    protected void notifyError(){
        if(listener != null) listener.onStateChanged(4);
    }

    protected void notifyOpening(){
        if(listener != null) listener.onStateChanged(0);
    }

    public void setListener(PlaybackListener listener){
        this.listener = listener;
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent locally within this app
     * process arrive.
     */
    private void registerReceiver2(){
        receiver = new PlaybackStateReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.iflytek.somusicbeta.playstatechanged");
        filter.addAction("com.iflytek.somusicbeta.playbackcomplete");
        filter.addAction("com.iflytek.somusicbeta.playbackerror");
        filter.addAction("com.iflytek.somusicbeta.volchenged");
        filter.addAction("com.iflytek.somusicbeta.buffering");
        filter.addAction("com.iflytek.somusicbeta.playbackprepare");
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("com.iflytek.woting.phone");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,filter);
    }
    private void unregisterReceiver2(){
        if(receiver != null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
    private class PlaybackStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            PlayerService service = PlayerServiceHelper.getPlayerService();
            if(action == null || service == null) return;
            PlayableItem newItem = service.getCurrentItem();
            // Any broadcast while the service holds another item or none reports completed, e.g.
            // when a second controller starts its own item this listener gets 3.
            if(newItem == null || currentItem == null || newItem != currentItem){
                notifyCompleted();
                return;
            }
            if("com.iflytek.somusicbeta.playstatechanged".equals(action)){
                // Enum.valueOf throws for a missing or unknown state name instead of returning
                // null.
                MusicPlayer.PlayState state = Enum.valueOf(MusicPlayer.PlayState.class,data.getStringExtra("playstate"));
                if(state == null){
                    notifyCompleted();
                    return;
                }
                // States other than PAUSED, OPENING and PLAYING, such as PREPARE, produce no
                // callback.
                switch (state){
                    case PAUSED:
                        notifyPaused();
                        break;
                    case OPENING:
                        notifyOpening();
                        break;
                    case PLAYING:
                        notifyPlaying();
                        break;
                    default:
                        break;
                }
            }else if("com.iflytek.somusicbeta.buffering".equals(action)){

            }else if("com.iflytek.somusicbeta.playbackcomplete".equals(action)){
                notifyCompleted();
            }else if("com.iflytek.somusicbeta.playbackerror".equals(action)){
                notifyError();
            }else if("com.iflytek.somusicbeta.volchenged".equals(action)){
                data.getIntExtra("volumevalue", 0);

            }else if("com.iflytek.somusicbeta.playbackprepare".equals(action)){

            }else if("com.iflytek.woting.phone".equals(action)){

            }
        }
    }

    /**
     * Returns -1 for an empty URL or no service yet, 1 when a new item starts, 0 when it stops the
     * item already active. Example: play(u, 2, 5) gives 1; while that is PLAYING, play(u, 2, 5)
     * stops it and gives 0; once stopped, a third call plays again and gives 1. The URL is not
     * part of the match, only item identity and both list values.
     */
    public int play(String url , int listType , int listId){
        if(StringUtils.isEmpty(url)) return -1;
        PlayerService service = PlayerServiceHelper.getPlayerService();
        if(service == null) return -1;
        MusicPlayer.PlayState state = service.getState();
        if(service.getCurrentItem() == currentItem && listId == this.listId && listType == this.listType){
            // 播放ID相同情况
            // 正在播放，则停止
            if(state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PREPARE || state == MusicPlayer.PlayState.PLAYING){
                service.stopAndClear();
                // 没有在播放,则开始播放
            }else{
                // A new item is created for the restart, so later identity checks follow it.
                currentItem = new NormalMusicItem(url);
                service.play(currentItem);
                return 1;
            }
        }else{
            this.listType = listType;
            this.listId = listId;
            currentItem = new NormalMusicItem(url);
            service.play(currentItem);
            return 1;
        }
        return 0;
    }

    public void stopIfPlaying(){
        PlayerService service = PlayerServiceHelper.getPlayerService();
        if(service == null) return;
        PlayableItem pi = service.getCurrentItem();
        MusicPlayer.PlayState state = service.getState();
        // Stops only when the service still holds this controller's item and is opening,
        // preparing, playing or paused.
        if(pi == currentItem && (state == MusicPlayer.PlayState.OPENING || state == MusicPlayer.PlayState.PLAYING
                || state == MusicPlayer.PlayState.PREPARE || state == MusicPlayer.PlayState.PAUSED)){
            service.stopAndClear();
        }
    }

    public void release() {
        unregisterReceiver2();
    }

    /**
     * State codes: 0 opening, 1 playing, 2 paused, 3 completed, 4 failed.
     */
    public interface PlaybackListener{
        void onStateChanged(int state);
    }
}
